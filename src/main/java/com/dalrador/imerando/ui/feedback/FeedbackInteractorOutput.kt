/*
 * Outcomes FeedbackInteractor reports for a submit, implemented by FeedbackPresenter.
 */
package com.dalrador.imerando.ui.feedback

interface FeedbackInteractorOutput {
    fun onSubmitStarted()
    fun onEmptyText()
    fun onTextTooShort()
    fun onFeedbackSent()
    fun onConnectionError()
    fun onServerError()
}
