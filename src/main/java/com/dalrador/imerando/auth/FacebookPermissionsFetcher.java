/*
 * Fans out Graph picture requests for a list of photo ids and collects the URLs behind a
 * countdown. Each callback records a URL or sets a failure flag, then decrements pendingCount
 * under the instance lock. The callback that brings the count to zero posts to the main thread,
 * where the flags decide how the promise settles. fetchPictureUrls starts the requests once and
 * returns the same promise on later calls.
 */
package com.dalrador.imerando.auth;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.AccessToken;
import com.dalrador.imerando.data.facebook.FacebookGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sends one Graph picture request per photo id and settles a single promise only after every
 * request has answered.
 */
public class FacebookPermissionsFetcher {

    private final List<String> photoIds;
    private String accessToken;
    /**
     * Created lazily by fetchPictureUrls; null until then.
     */
    private Promise<List<NameValue>, TokenError> result;

    /**
     * Filled in completion order, not photoIds order; each entry pairs a photo id with its URL.
     */
    private List<NameValue> pictureUrls;
    /**
     * Starts at the number of photo ids and counts down once per finished callback.
     */
    private int pendingCount;
    /**
     * Set by the no-argument onError; authFailed is set by an OAuthException.
     */
    private boolean denied;
    private boolean authFailed;

    public FacebookPermissionsFetcher(List<String> photoIds) {
        // Uses the token string of the current Facebook session.
        this(AccessToken.getCurrentAccessToken().getToken(), photoIds);
    }

    public FacebookPermissionsFetcher(String accessToken, List<String> photoIds) {
        this.accessToken = accessToken;
        this.photoIds = photoIds;
        this.pendingCount = photoIds.size();
        this.pictureUrls = Collections.synchronizedList(new ArrayList<NameValue>());
    }

    /**
     * Synchronized so that two callbacks finishing together cannot skip or repeat the zero.
     * Example with three ids answering success, OAuthException, success: the count goes 2, 1, 0;
     * at zero authFailed is true, so the promise rejects with ExpiredTokenError even though two
     * URLs were collected.
     */
    private synchronized void onRequestFinished() {
        pendingCount--;

        if (pendingCount == 0) {
            // back to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // An expired token outranks a denial. An error other than OAuthException sets
                    // no flag, so the promise still resolves with only the pictures that
                    // succeeded.
                    if (authFailed) {
                        result.reject(new ExpiredTokenError());
                    }
                    else if (denied) {
                        result.reject(new MissingTokenError());
                    }
                    else {
                        result.resolve(pictureUrls);
                    }
                }
            });
        }
    }

    /**
     * The first call creates the promise and sends the requests; later calls return the same
     * promise without sending again.
     */
    public Promise<List<NameValue>, TokenError> fetchPictureUrls() {
        if (result == null) {
            result = new Promise<>();
            requestAll();
        }
        return result;
    }

    private void requestAll() {
        for (final String photoId : photoIds) {
            // photoId is final so each callback records the id its own request was made for.
            FacebookGraph.fetchPictureUrl(accessToken, photoId, new FacebookGraph.Callback<String>() {
                @Override
                public void onSuccess(String value) {
                    pictureUrls.add(new NameValue(photoId, value));
                    onRequestFinished();
                }

                @Override
                public void onError(FacebookRequestError error) {
                    handleRequestError(error);
                    onRequestFinished();
                }

                @Override
                public void onError() {
                    denied = true;
                    onRequestFinished();
                }
            });
        }
    }

    /**
     * Only the OAuthException type sets a flag; other Graph error types are ignored here.
     */
    private void handleRequestError(FacebookRequestError error) {
        String type = error.getErrorType();
        if ("OAuthException".equals(type)) {
            authFailed = true;
        }
    }

}
