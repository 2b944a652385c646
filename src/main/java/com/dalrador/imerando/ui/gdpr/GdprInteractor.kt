/*
 * Handles the consent screen's events and tells GdprInteractorOutput what to show. Ticking agree
 * enables done, unticking disables it, and done records consent in the session and closes the
 * screen. Delete account asks the server to delete the user, and the delete button is offered only
 * to a logged-in user.
 */
package com.dalrador.imerando.ui.gdpr

import com.dalrador.imerando.ImerandoApp
import com.dalrador.imerando.api.ApiClient
import com.dalrador.imerando.api.model.response.BaseResponse
import com.dalrador.imerando.api.model.response.ErrorResponse
import com.dalrador.imerando.utils.session.SessionManager
import java.io.IOException

class GdprInteractor constructor(private val output: GdprInteractorOutput,
                                 private val restHelper: ApiClient,
                                 private val sessionHelper: SessionManager
) : GdprInteractorInput {
    override fun onDeleteAccountClicked() {
        // The session is cleared whatever the server answers
        restHelper.deleteUser(object : ApiClient.ApiCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse?) {
                clearSessionAndOpenLogin()
            }

            override fun onHttpError(code: Int, errorResponse: ErrorResponse?) {
                clearSessionAndOpenLogin()
            }

            override fun onNetworkError(exception: IOException?) {
                clearSessionAndOpenLogin()
            }
        })
    }

    override fun checkDeleteAccountVisibility() {
        if (sessionHelper.isLoggedIn())
            output.showDeleteButton()
    }

    override fun onDoneClicked() {
        // Consent is stored before the screen closes, so whatever resumes next already sees it.
        sessionHelper.acceptGdpr()
        output.closeScreen()
    }

    override fun onTermsClicked() {
        output.openUrl("https://www.company.example/terms/")
    }

    override fun onAgreeChanged(value: Boolean) {
        if (value)
            output.enableDoneButton()
        else
            output.disableDoneButton()
    }

    /**
     * Shutdown runs before login opens, and it runs for every delete outcome, success or failure.
     */
    private fun clearSessionAndOpenLogin() {
        ImerandoApp.instance.shutdown()
        output.openLogin()
    }
}
