/*
 * Success flag plus a payload object holding one token string, read as payload.token.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse extends BaseResponse {
    @SerializedName("payload")
    public TokenPayload payload;

    public static class TokenPayload {
        @SerializedName("token")
        public String token;
    }
}
