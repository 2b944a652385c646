package com.dalrador.imerando.ui.feedback

import com.dalrador.imerando.mvp.BasePresenter

/**
 * Forwards interactor results to the weakly held view.
 */
class FeedbackPresenter : BasePresenter<FeedbackView>(), FeedbackInteractorOutput {
    override fun onSubmitStarted() {
        getView()?.onLocationEnabled()
    }

    override fun onEmptyText() {
        getView()?.showEmptyTextError()
    }

    override fun onTextTooShort() {
        getView()?.showTextTooShortError()
    }

    /**
     * Progress is hidden first in every network outcome. Validation failures skip this step
     * because progress was never shown for them.
     */
    override fun onFeedbackSent() {
        getView()?.hideProgress2()
        getView()?.showThankYou()
    }

    override fun onServerError() {
        getView()?.hideProgress2()
        getView()?.showServerError()
    }

    override fun onConnectionError() {
        getView()?.hideProgress2()
        getView()?.showConnectionError()
    }
}
