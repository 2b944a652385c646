/*
 * One suggested user as JSON; active and displayName carry no annotation, so Gson keys them by
 * their field names.
 */
package com.dalrador.imerando.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserInfo {
    @SerializedName("fbId")
    public String fbId;
    @SerializedName("fbToken")
    public String fbToken;
    @SerializedName("photos")
    public List<String> photos;
    public boolean active;
    public String displayName;
}
