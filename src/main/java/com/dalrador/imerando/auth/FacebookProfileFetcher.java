/*
 * Fetches one large picture URL for a Facebook id and exposes it as a promise settled by the Graph
 * callback. Repeat calls to fetchProfile return the same promise without a second request.
 */
package com.dalrador.imerando.auth;

import com.facebook.FacebookRequestError;
import com.dalrador.imerando.data.facebook.FacebookGraph;

import java.util.ArrayList;
import java.util.List;

public class FacebookProfileFetcher {

    private String facebookId;
    private Promise<List<NameValue>, TokenError> result;

    public FacebookProfileFetcher(String facebookId) {
        this.facebookId = facebookId;
    }

    public Promise<List<NameValue>, TokenError> fetchProfile() {
        if (result == null) {
            result = new Promise<>();

            FacebookGraph.fetchLargePictureUrl(facebookId, new FacebookGraph.Callback<String>() {

                @Override
                public void onSuccess(String value) {
                    List<NameValue> params = new ArrayList<>();
                    // The single entry has a null name; the URL is in value.
                    params.add(new NameValue(null, value));
                    result.resolve(params);
                }

                @Override
                public void onError(FacebookRequestError error) {
                    // Passes the Graph error type through as the code, so an OAuthException
                    // becomes TokenError("OAuthException"), not ExpiredTokenError.
                    result.reject(new TokenError(error.getErrorType()));
                }

                @Override
                public void onError() {
                    result.reject(new MissingTokenError());
                }
            });
        }
        return result;
    }

}
