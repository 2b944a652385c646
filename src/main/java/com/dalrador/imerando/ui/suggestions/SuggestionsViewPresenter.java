/*
 * Each method forwards to the screen only while getView returns it, so answers that arrive after
 * the screen is gone are dropped. HTTP errors show the server's error text when there is one and a
 * fixed message otherwise. Network errors always show a fixed connection message.
 */
package com.dalrador.imerando.ui.suggestions;

import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.mvp.WeakViewHolder;
import com.dalrador.imerando.ui.model.SuggestionBatch;

/**
 * Passes the presenter's results to the suggestions screen while it is still there. A 401 is left
 * to AuthInterceptor's broadcast.
 */
public class SuggestionsViewPresenter extends WeakViewHolder<SuggestionsActivity> {

    public void showSuggestion(SuggestionBatch batch) {
        if (getView() == null) return;
        getView().showSuggestion(batch);
    }

    public void showNoSuggestions() {
        if (getView() == null) return;
        getView().showNoSuggestions();
    }

    public void showLiked() {
        if (getView() == null) return;
        getView().showLiked();
    }

    public void showMatch() {
        if (getView() == null) return;
        getView().showMatch();
    }

    public void showHttpError(int status, ErrorResponse error) {
        if (getView() == null || status == 401) return;
        // For example, status 500 with a body whose error field is set shows that text, while a
        // 500 with no error body shows the generic text.
        getView().showError(error != null && error.error != null ? error.error : "Something went wrong. Please try again.");
    }

    public void showNetworkError() {
        if (getView() == null) return;
        getView().showError("Please check your internet connection.");
    }
}
