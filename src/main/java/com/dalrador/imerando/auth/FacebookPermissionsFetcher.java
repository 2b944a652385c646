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
 * Sends one Graph request per permission and settles a single promise only after every request has
 * answered.
 */
public class FacebookPermissionsFetcher {

    private final List<String> permissions;
    private String appId;
    private Promise<List<NameValue>, TokenError> result;

    private List<NameValue> grantedPermissions;
    private int pendingCount;
    private boolean denied;
    private boolean authFailed;

    public FacebookPermissionsFetcher(List<String> permissions) {
        this(AccessToken.getCurrentAccessToken().getToken(), permissions);
    }

    public FacebookPermissionsFetcher(String appId, List<String> permissions) {
        this.appId = appId;
        this.permissions = permissions;
        // Counts down as callbacks finish. With an empty list nothing is requested and the promise
        // never settles.
        this.pendingCount = permissions.size();
        // A synchronized list, so additions from callback threads need no extra locking.
        this.grantedPermissions = Collections.synchronizedList(new ArrayList<NameValue>());
    }

    /**
     * Synchronized so concurrent callbacks cannot lose a decrement and only one of them sees zero.
     */
    private synchronized void onRequestFinished() {
        pendingCount--;

        if (pendingCount == 0) {
            // back to the main thread
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // An expired token outranks a denial. An error other than OAuthException sets
                    // no flag, so the promise still resolves with only the permissions that
                    // succeeded.
                    if (authFailed) {
                        result.reject(new ExpiredTokenError());
                    }
                    else if (denied) {
                        result.reject(new MissingTokenError());
                    }
                    else {
                        result.resolve(grantedPermissions);
                    }
                }
            });
        }
    }

    public Promise<List<NameValue>, TokenError> fetchPermissions() {
        // Requests start only on the first call; later calls get the same promise.
        if (result == null) {
            result = new Promise<>();
            requestAll();
        }
        return result;
    }

    private void requestAll() {
        for (final String permission : permissions) {
            FacebookGraph.fetchPictureUrl(appId, permission, new FacebookGraph.Callback<String>() {
                @Override
                public void onSuccess(String value) {
                    grantedPermissions.add(new NameValue(permission, value));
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

    private void handleRequestError(FacebookRequestError error) {
        String type = error.getErrorType();
        if ("OAuthException".equals(type)) {
            authFailed = true;
        }
    }

}
