/*
 * Forwards interactor outcomes to the feedback view and does nothing once the weakly held view is
 * gone. Each network outcome first hides the progress started by onSubmitStarted, then shows its
 * message.
 */
package com.dalrador.imerando.ui.feedback

import com.dalrador.imerando.mvp.BasePresenter

class FeedbackPresenter : BasePresenter<FeedbackView>(), FeedbackInteractorOutput {
    override fun onSubmitStarted() {
        getView()?.showSubmitProgress()
    }

    override fun onEmptyText() {
        getView()?.showEmptyTextError()
    }

    override fun onTextTooShort() {
        getView()?.showTextTooShortError()
    }

    override fun onFeedbackSent() {
        getView()?.hideSubmitProgress()
        getView()?.showThankYou()
    }

    override fun onServerError() {
        getView()?.hideSubmitProgress()
        getView()?.showServerError()
    }

    override fun onConnectionError() {
        getView()?.hideSubmitProgress()
        getView()?.showConnectionError()
    }
}
