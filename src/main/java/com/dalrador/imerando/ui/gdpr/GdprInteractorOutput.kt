/*
 * Commands GdprInteractor issues; GdprPresenter relays each one to the view.
 */
package com.dalrador.imerando.ui.gdpr

interface GdprInteractorOutput {
    fun disableDoneButton()
    fun openUrl(url: String)
    fun showDeleteButton()
    fun openLogin()
    fun closeScreen()
    fun enableDoneButton()
}
