/*
 * Validates submitted feedback and, when it is valid, sends it through ApiClient, turning the
 * result into FeedbackInteractorOutput calls. Invalid text is reported without any network call
 * and without onSubmitStarted, so no progress is shown for it. For a valid submit, onSubmitStarted
 * fires first, then one of onFeedbackSent, onServerError or onConnectionError when the callback
 * arrives.
 */
package com.dalrador.imerando.ui.feedback

import android.util.Log
import com.dalrador.imerando.api.model.request.FeedbackRequest
import com.dalrador.imerando.api.model.response.BaseResponse
import com.dalrador.imerando.api.model.response.ErrorResponse
import com.dalrador.imerando.api.ApiClient
import java.io.IOException

class FeedbackInteractor constructor(
        private val output: FeedbackInteractorOutput,
        private val restHelper: ApiClient,
        private val validator: FeedbackValidator) : FeedbackInteractorInput {

    companion object {
        private const val TAG = "FeedbackInteractor"
    }

    override fun submit(feedback: Feedback) {
        when (validator.validate(feedback)) {
            FeedbackValidator.FeedbackValidationResult.VALID -> {
                output.onSubmitStarted()
                sendFeedback(feedback)
            }

            FeedbackValidator.FeedbackValidationResult.MISSING_TEXT -> output.onEmptyText()
            FeedbackValidator.FeedbackValidationResult.TEXT_TOO_SHORT -> output.onTextTooShort()
        }
    }

    private fun sendFeedback(feedback: Feedback) {
        // A rating of zero is sent as no rating
        val rating = feedback.rating.let { if (it > 0) it else null }
        // The text is sent as entered, not trimmed, even though validation measures the trimmed
        // length.
        val feedbackRequest = FeedbackRequest(feedback.text, rating)

        restHelper.sendFeedback(feedbackRequest, object: ApiClient.ApiCallback<BaseResponse>() {
            override fun onSuccess(response: BaseResponse?) {
                // success true means sent. false, or no body at all, counts as a server error even
                // though the HTTP call succeeded.
                when (response?.success) {
                    true -> output.onFeedbackSent()
                    false, null -> output.onServerError()
                }
            }

            // Any HTTP error status counts as a server error; the error body is not read.
            override fun onHttpError(code: Int, errorResponse: ErrorResponse?) {
                Log.d(TAG, "Feedback response code: $code")
                output.onServerError()
            }

            // An IOException, such as a failed connection, maps to the connection error message.
            override fun onNetworkError(exception: IOException?) {
                Log.d(TAG, exception?.message)
                output.onConnectionError()
            }
        })
    }
}
