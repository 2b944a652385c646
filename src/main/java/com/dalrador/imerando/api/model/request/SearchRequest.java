/*
 * Search body that bundles the user's profile, current location, device info, token and device id.
 * The constructor is private, so requests come only from Builder, which fills location and profile
 * fields when it is created and lets callers add fbToken and deviceId before build.
 */
package com.dalrador.imerando.api.model.request;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.model.DeviceInfo;
import com.dalrador.imerando.api.model.FilterSettings;
import com.dalrador.imerando.api.model.GeoPoint;
import com.dalrador.imerando.utils.session.UserProfile;

import java.util.List;

public class SearchRequest extends BaseRequest {
    @SerializedName("fbId")
    String fbId;
    @SerializedName("fbToken")
    String fbToken;
    @SerializedName("name")
    String name;
    @SerializedName("age")
    int age;
    @SerializedName("defaultPhoto")
    String defaultPhoto;
    @SerializedName("photos")
    List<String> photos;
    @SerializedName("sex")
    String sex;
    @SerializedName("filter")
    FilterSettings filter;
    @SerializedName("deviceId")
    String deviceId;
    @SerializedName("userAgent")
    public DeviceInfo userAgent;

    private SearchRequest() {
    }

    public static class Builder {
        SearchRequest request;

        /**
         * Reads the tracker's latest fix when the builder is created, not when build runs; with no
         * fix yet, GeoPoint(0, 0) is sent instead.
         */
        public Builder(UserProfile user) {
            request = new SearchRequest();

            Location location = ImerandoApp.instance.locationTracker.getLocation();
            if (location != null) {
                request.location = new GeoPoint(location.getLatitude(), location.getLongitude());
            } else {
                request.location = new GeoPoint(0, 0);
            }
            request.userAgent = new DeviceInfo(); // default agent info (android os ver.)

            // Runs after location and userAgent are set; it copies profile fields only, so fbToken
            // and deviceId stay null unless their setters are called.
            copyProfile(user);
        }

        private void copyProfile(UserProfile user) {
            request.fbId = user.getFacebookId();
            request.name = user.getName();
            request.age = user.getAge();
            request.defaultPhoto = user.getDefaultPhoto();
            request.photos = user.getPhotoIds();
            request.sex = user.getGender();
            request.filter = user.getFilter();
        }

        public Builder setFbToken(String fbToken) {
            request.fbToken = fbToken;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            request.deviceId = deviceId;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so setters called after build
         * still change that request.
         */
        public SearchRequest build() {
            return request;
        }
    }
}
