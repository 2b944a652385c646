package com.dalrador.imerando.ui.feedback

/**
 * Callbacks the feedback screen renders. hideProgress2 comes before every network outcome message.
 */
interface FeedbackView {
    fun onLocationEnabled()
    fun showEmptyTextError()
    fun showTextTooShortError()
    fun showThankYou()
    fun showServerError()
    fun hideProgress2()
    fun showConnectionError()
}
