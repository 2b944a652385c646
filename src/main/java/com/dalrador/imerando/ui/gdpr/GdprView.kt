/*
 * What the consent screen can do when told by GdprPresenter.
 */
package com.dalrador.imerando.ui.gdpr

interface GdprView {
    fun disableDoneButton()
    fun enableDoneButton()
    fun openUrl(url: String)
    fun showDeleteButton()
    fun openLogin()
    fun closeScreen()
}
