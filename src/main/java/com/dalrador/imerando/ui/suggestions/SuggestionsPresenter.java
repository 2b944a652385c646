/*
 * Keeps the fetched list of batches and an index into it, and reports each step to output, the
 * weak holder of the screen. start, and next once the list is used up, both go through fetch. A
 * successful fetch replaces the whole list and starts again at index 0. like and report act on a
 * batch that the screen hands back, and a successful report moves on exactly as a swipe does.
 */
package com.dalrador.imerando.ui.suggestions;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.UserInfo;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.MatchResponse;
import com.dalrador.imerando.api.model.response.SuggestionsResponse;
import com.dalrador.imerando.mvp.Presenter;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.model.SuggestionBatch;
import com.dalrador.imerando.utils.location.Venue;
import com.dalrador.imerando.utils.sealing.SealHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the suggestions, turns each into a batch of marbles and handles likes and reports. The
 * results go to output.
 */
public class SuggestionsPresenter extends Presenter<SuggestionsViewPresenter> {

    private ImerandoApp app = ImerandoApp.instance;
    private SealHelper sealHelper;
    /**
     * Starts empty, so getCurrent returns null until the first fetch succeeds.
     */
    private List<SuggestionBatch> batches = new ArrayList<>();
    /**
     * After next this can point one past the list, and getCurrent then returns null until a fetch
     * resets it to 0.
     */
    private int index;

    public SuggestionsPresenter(SealHelper sealHelper) {
        this.sealHelper = sealHelper;
    }

    @Override
    public void start() {
        fetch();
    }

    public SuggestionBatch getCurrent() {
        return index < batches.size() ? batches.get(index) : null;
    }

    /**
     * Shows the next suggestion; past the last one the suggestions are fetched again.
     */
    public void next() {
        // For example, with three batches at index 2, next makes the index 3, which is past the
        // end and triggers a new fetch.
        index++;
        if (index < batches.size()) {
            output.showSuggestion(batches.get(index));
        } else {
            fetch();
        }
    }

    private void fetch() {
        app.apiClient.fetchSuggestions(new ApiClient.ApiCallback<SuggestionsResponse>() {
            @Override
            public void onSuccess(SuggestionsResponse response) {
                // A missing payload is treated like an empty list and shows the empty page.
                batches = toBatches(response.payload == null ? null : response.payload.suggestions);
                // The index resets only when a fetch succeeds; after an error it stays past the
                // end, so the next swipe fetches again.
                index = 0;
                if (batches.isEmpty()) {
                    output.showNoSuggestions();
                } else {
                    output.showSuggestion(batches.get(0));
                }
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                output.showHttpError(status, error);
            }

            @Override
            public void onNetworkError(IOException error) {
                output.showNetworkError();
            }
        });
    }

    /**
     * Each photo becomes a marble whose picture is fetched with the user's own Facebook token.
     * A token that fails to open drops that suggestion.
     */
    private List<SuggestionBatch> toBatches(List<UserInfo> users) {
        List<SuggestionBatch> result = new ArrayList<>();
        if (users == null) {
            return result;
        }
        for (UserInfo user : users) {
            String fbToken;
            try {
                // Catching every exception keeps one bad entry from failing the rest; for example,
                // three users with the second one failing give two batches.
                fbToken = sealHelper.open(user.fbId, user.fbToken);
            } catch (Exception e) {
                continue;
            }
            SuggestionBatch batch = new SuggestionBatch();
            batch.fbId = user.fbId;
            batch.user = user;
            batch.items = new ArrayList<>();
            // One marble per photo id, in the order the server sent them; a user with an empty
            // photo list still yields a batch, but with no marbles.
            for (String photoId : user.photos) {
                Suggestion suggestion = new Suggestion(photoId, "");
                suggestion.accessToken = fbToken;
                batch.items.add(suggestion);
            }
            result.add(batch);
        }
        return result;
    }

    /**
     * A payload with a game id is a match: the venue is stored as a match push stores it.
     */
    public void like(final SuggestionBatch batch) {
        // Only the fbId is sent; the batch is captured so that a match can record whose game it
        // is.
        app.apiClient.likeSuggestion(batch.fbId, new ApiClient.ApiCallback<MatchResponse>() {
            @Override
            public void onSuccess(MatchResponse response) {
                MatchResponse.MatchPayload match = response.payload;
                if (match != null && match.gameId != null) {
                    // Overwrites any stored venue and fills it with the same four values that
                    // SplashActivity reads from a match push.
                    app.searchResult.venue = new Venue(match.gameId, match.defaultPhoto, batch.fbId, match.fbToken);
                    output.showMatch();
                } else {
                    output.showLiked();
                }
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                output.showHttpError(status, error);
            }

            @Override
            public void onNetworkError(IOException error) {
                output.showNetworkError();
            }
        });
    }

    public void report(SuggestionBatch batch, String reason) {
        app.apiClient.reportSuggestion(batch.fbId, reason, new ApiClient.ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                // Advances as a swipe does, so the reported person is not shown again from this
                // list.
                next();
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                output.showHttpError(status, error);
            }

            @Override
            public void onNetworkError(IOException error) {
                output.showNetworkError();
            }
        });
    }
}
