package com.dalrador.imerando.ui.feedback

/**
 * Callbacks the feedback screen renders. hideSubmitProgress comes before every network outcome
 * message.
 */
interface FeedbackView {
    fun showSubmitProgress()
    fun showEmptyTextError()
    fun showTextTooShortError()
    fun showThankYou()
    fun showServerError()
    fun hideSubmitProgress()
    fun showConnectionError()
}
