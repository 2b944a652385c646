/*
 * Events from the consent screen that GdprInteractor handles, one per control plus the visibility
 * check.
 */
package com.dalrador.imerando.ui.gdpr

interface GdprInteractorInput {
    fun onDeleteAccountClicked()
    fun checkDeleteAccountVisibility()
    fun onAgreeChanged(value: Boolean)
    fun onDoneClicked()
    fun onTermsClicked()
}
