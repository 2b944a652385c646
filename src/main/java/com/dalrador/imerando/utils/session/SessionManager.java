/*
 * Keeps the login session in memory and mirrors each change to a private SharedPreferences file,
 * so the constructor can rebuild the state on the next start. Profiles are stored as Gson JSON
 * strings. login, loginWithFacebook and logout move the flags and data together, and getLoginToken
 * depends on the loggedIn and firstLogin pair they set.
 */
package com.dalrador.imerando.utils.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.auth.NameValue;

import java.util.List;

public class SessionManager {

    public static final String TAG = "SessionManager";

    private SharedPreferences preferences;
    private Gson gson;

    private UserProfile profile;
    private FacebookProfile facebookProfile;
    private FacebookPhotos facebookPhotos;
    private String facebookToken;
    private boolean loggedIn;
    private boolean firstLogin;
    private boolean freshInstall;
    private boolean gdprAccepted;

    /**
     * ImerandoApp.instance must be set before construction, because the preferences are read right
     * away.
     */
    public SessionManager() {
        preferences = ImerandoApp.instance.getSharedPreferences("session_manager", Context.MODE_PRIVATE);
        gson = new Gson();

        loadSession();
    }

    private void loadSession() {
        loggedIn = preferences.getBoolean("logged_in", false);
        // Defaults to true when the key has never been written.
        freshInstall = preferences.getBoolean("fresh_install", true);
        gdprAccepted = preferences.getBoolean("is_gdpr_accepted", false);
        // The token and profiles are restored only for a logged-in session; otherwise they stay
        // null.
        if (loggedIn) {
            facebookToken = preferences.getString("fb_token", null);
            firstLogin = preferences.getBoolean("first_login", false);
            String facebookProfileJson = preferences.getString("facebook_profile", "{}");
            // The "{}" default marks a missing entry and leaves the field null. A stored "null",
            // written when a null profile was saved, also parses to null.
            if (!"{}".equals(facebookProfileJson)) {
                facebookProfile = gson.fromJson(facebookProfileJson, FacebookProfile.class);
            }
            String facebookPhotosJson = preferences.getString("facebook_photos", "{}");
            if (!"{}".equals(facebookPhotosJson)) {
                facebookPhotos = gson.fromJson(facebookPhotosJson, FacebookPhotos.class);
            }
            // There is no "{}" check here, so a missing entry yields an empty UserProfile rather
            // than null.
            profile = gson.fromJson(preferences.getString("imerando_profile", "{}"), UserProfile.class);
        }
    }

    /**
     * Clears firstLogin so getLoginToken starts returning this profile's token; each apply writes
     * in the background.
     */
    public void login(UserProfile profile) {
        preferences.edit().putBoolean("logged_in", true).apply();
        preferences.edit().putBoolean("first_login", false).apply();
        loggedIn = true;
        firstLogin = false;
        saveUserProfile(profile);
    }

    /**
     * Marks the session as a first login, so getLoginToken returns null until login is called with
     * a profile; any stored user profile is left untouched.
     */
    public void loginWithFacebook(FacebookProfile profile, String facebookToken) {
        preferences.edit().putString("fb_token", facebookToken).apply();
        preferences.edit().putBoolean("logged_in", true).apply();
        preferences.edit().putBoolean("first_login", true).apply();
        this.facebookToken = facebookToken;
        firstLogin = true;
        loggedIn = true;
        setFacebookProfile(profile);
    }

    /**
     * Clears only session data: first_login, is_gdpr_accepted, fresh_install and the refresh
     * timestamp stay in storage, and the in-memory firstLogin flag keeps its value.
     */
    public void logout() {
        loggedIn = false;
        facebookToken = null;
        facebookProfile = null;
        facebookPhotos = null;
        profile = null;

        preferences.edit().remove("logged_in").apply();
        preferences.edit().remove("fb_token").apply();
        preferences.edit().remove("facebook_profile").apply();
        preferences.edit().remove("facebook_photos").apply();
        preferences.edit().remove("imerando_profile").apply();
    }

    private void saveUserProfile(UserProfile profile) {
        this.profile = profile;
        preferences.edit().putString("imerando_profile", gson.toJson(profile)).apply();
    }

    public void setFacebookProfile(FacebookProfile profile) {
        facebookProfile = profile;
        preferences.edit().putString("facebook_profile", gson.toJson(profile)).apply();
    }

    public void setFacebookPhotos(List<NameValue> photoIds) {
        facebookPhotos = new FacebookPhotos();
        facebookPhotos.setPhotos(photoIds);
        preferences.edit().putString("facebook_photos", gson.toJson(facebookPhotos)).apply();
    }

    public void acceptGdpr() {
        gdprAccepted = true;
        preferences.edit().putBoolean("is_gdpr_accepted", true).apply();
    }

    public boolean isGdprAccepted() {
        return gdprAccepted;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public UserProfile getUserProfile() {
        return profile;
    }

    public FacebookProfile getFacebookProfile() {
        return facebookProfile;
    }

    public FacebookPhotos getFacebookPhotos() {
        return facebookPhotos;
    }

    /**
     * Example: after loginWithFacebook, firstLogin is true and this returns null. After login, it
     * returns the stored profile's token, which may itself be null.
     */
    public String getLoginToken() {
        return (loggedIn && !firstLogin) ? profile.getLoginToken() : null;
    }

    public boolean isFreshInstall() {
        return freshInstall;
    }

    /**
     * Changes only the flag; the stored token and profiles remain until logout.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        preferences.edit().putBoolean("logged_in", loggedIn).apply();
    }

    public void setFacebookRefreshTimestamp(long timestamp) {
        preferences.edit().putLong("facebook_refresh_timestamp", timestamp).apply();
    }

    /**
     * Returns 0 when no timestamp has been stored.
     */
    public long getFacebookRefreshTimestamp() {
        return preferences.getLong("facebook_refresh_timestamp", 0);
    }
}
