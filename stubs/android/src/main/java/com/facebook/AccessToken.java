// Stand-in for the Facebook SDK (sign-in service that can't be had here).
package com.facebook;

import java.util.Collection;
import java.util.Date;

/** An access token; the current one is static (cleared by sdkInitialize and LoginManager.logOut). */
public final class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;

    /** Only the token, application id and user id are kept; the other arguments are ignored. */
    public AccessToken(String accessToken, String applicationId, String userId,
                       Collection<String> permissions, Collection<String> declinedPermissions,
                       Collection<String> expiredPermissions, Date expirationTime, Date lastRefreshTime) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Held only in memory here, unlike the SDK, which also caches the current token so that it
        // survives a restart.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
