/*
 * Commands that start loading, refreshing or saving a profile, plus getters for the data they
 * leave behind; the implementation answers each command through ProfileView callbacks.
 */
package com.dalrador.imerando.ui.profile;

import com.dalrador.imerando.api.model.request.ProfileRequest;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.UserProfile;

import java.util.List;

public interface ProfilePresenter {

    void setMode(int mode);

    void loadProfile();

    void refreshProfile();

    void editProfile(UserProfile profile);

    void registerProfile(UserProfile profileDraft);

    void fetchDetails();

    FacebookProfile getProfile();

    List<NameValue> getPictures();

    ProfileRequest getDetails();
}
