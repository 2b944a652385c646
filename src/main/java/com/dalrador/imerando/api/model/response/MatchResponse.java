/*
 * Match result whose nested payload gives the gameId, a defaultPhoto and an fbToken, the same keys
 * FirebaseService reads from a match push message.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;

public class MatchResponse extends BaseResponse {
    @SerializedName("payload")
    public MatchPayload payload;

    public static class MatchPayload {
        @SerializedName("gameId")
        public String gameId;
        @SerializedName("defaultPhoto")
        public String defaultPhoto;
        @SerializedName("fbToken")
        public String fbToken;
    }
}
