/*
 * Relays each interactor command to the consent view while it is still alive; if the weakly held
 * view is gone, the command is dropped.
 */
package com.dalrador.imerando.ui.gdpr

import com.dalrador.imerando.mvp.BasePresenter

class GdprPresenter : BasePresenter<GdprView>(), GdprInteractorOutput {
    override fun disableDoneButton() {
        getView()?.disableDoneButton()
    }

    override fun openUrl(url: String) {
        getView()?.openUrl(url)
    }

    override fun showDeleteButton() {
        getView()?.showDeleteButton()
    }

    override fun openLogin() {
        getView()?.openLogin()
    }

    override fun closeScreen() {
        getView()?.closeScreen()
    }

    override fun enableDoneButton() {
        getView()?.enableDoneButton()
    }
}
