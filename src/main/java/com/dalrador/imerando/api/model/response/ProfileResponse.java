/*
 * Success flag plus the full UserProfile, decoded directly into that session class.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.utils.session.UserProfile;

public class ProfileResponse extends BaseResponse {
    @SerializedName("payload")
    public UserProfile payload;
}
