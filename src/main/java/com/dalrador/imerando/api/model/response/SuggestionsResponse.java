/*
 * Returns suggested users as a list of UserInfo under payload.suggestions; the nested class
 * mirrors that JSON nesting.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.UserInfo;

import java.util.List;

public class SuggestionsResponse extends BaseResponse {
    @SerializedName("payload")
    public SuggestionsPayload payload;

    public static class SuggestionsPayload {
        @SerializedName("suggestions")
        public List<UserInfo> suggestions;
    }
}
