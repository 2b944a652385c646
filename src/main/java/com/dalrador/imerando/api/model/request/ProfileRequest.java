/*
 * Profile update body built from a UserProfile: fromProfileData copies the default photo, photo
 * ids and filter, and Envelope uses the same type as its payload.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.FilterSettings;
import com.dalrador.imerando.utils.session.UserProfile;

import java.util.List;

public class ProfileRequest extends BaseRequest {
    @SerializedName("defaultPhoto")
    public String defaultPhoto;
    @SerializedName("photos")
    public List<String> photos;
    @SerializedName("filter")
    public FilterSettings filter;

    /**
     * Location is not copied and stays null unless the caller sets it afterwards.
     */
    public static ProfileRequest fromProfileData(UserProfile user) {
        ProfileRequest payload = new ProfileRequest();
        payload.defaultPhoto = user.getDefaultPhoto();
        payload.photos = user.getPhotoIds();
        payload.filter = user.getFilter();

        return payload;
    }
}
