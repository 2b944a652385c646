/*
 * Describes the user profile that Gson reads and writes, with SerializedName keys such as fbId and
 * sex that differ from the field names. Instances come only from Gson or from the nested Builder,
 * which fills one shared instance in place.
 */
package com.dalrador.imerando.utils.session;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.FilterSettings;

import java.util.ArrayList;
import java.util.List;

public class UserProfile {

    @SerializedName("fbId")
    String facebookId;

    @SerializedName("name")
    String name;

    @SerializedName("age")
    int age;

    @SerializedName("sex")
    String gender;

    @SerializedName("filter")
    FilterSettings filter;

    @SerializedName("photoIds")
    List<String> photoIds;

    @SerializedName("defaultPhoto")
    String defaultPhoto;

    @SerializedName("loginToken")
    String loginToken;

    /**
     * Because this is private, code outside the class gets an instance through Builder or through
     * Gson's reflection.
     */
    private UserProfile() { }

    public String getFacebookId() {
        return facebookId;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public FilterSettings getFilter() {
        return filter;
    }

    public List<String> getPhotoIds() {
        return photoIds;
    }

    public String getDefaultPhoto() {
        return defaultPhoto;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    /**
     * Every with method edits the same profile object and returns this for chaining. build hands
     * back that object without copying it, so later builder calls still change it.
     */
    public static class Builder {

        protected UserProfile profile;

        /**
         * Starts with an empty photo list and a new FilterSettings, so addPhotoId and the filter
         * methods never meet null.
         */
        public Builder() {
            profile = new UserProfile();
            profile.photoIds = new ArrayList<>();
            profile.filter = new FilterSettings();
        }

        /**
         * Edits the given profile in place. A null photo list is replaced, but a null filter is
         * not, so the filter methods need a non-null filter.
         */
        public Builder(UserProfile profile) {
            this.profile = profile;
            if (this.profile.photoIds == null) {
                this.profile.photoIds = new ArrayList<>();
            }
        }

        public Builder withFacebookId(String id) {
            profile.facebookId = id;
            return this;
        }

        public Builder withName(String name) {
            profile.name = name;
            return this;
        }

        public Builder withGender(String gender) {
            profile.gender = gender;
            return this;
        }

        public Builder withAge(int age) {
            profile.age = age;
            return this;
        }

        public Builder withDefaultPhoto(String defaultPhoto) {
            profile.defaultPhoto = defaultPhoto;
            return this;
        }

        /**
         * Appends in call order and accepts duplicates.
         */
        public Builder addPhotoId(String photoId) {
            profile.photoIds.add(photoId);
            return this;
        }

        public Builder withFilterMinAge(int age) {
            profile.filter.minAge = age;
            return this;
        }

        public Builder withFilterMaxAge(int age) {
            profile.filter.maxAge = age;
            return this;
        }

        public Builder withFilterInterestedIn(String gender) {
            profile.filter.sex = gender;
            return this;
        }

        public UserProfile build() {
            return profile;
        }

        /**
         * Empties the shared list in place and returns nothing, so it ends a chain.
         */
        public void clearPhotoIds() {
            profile.photoIds.clear();
        }
    }
}
