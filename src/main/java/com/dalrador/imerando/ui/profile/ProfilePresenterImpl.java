/*
 * Carries out ProfileActivity's commands. It reads the Facebook profile and photos through
 * app.profileLoader, and it fetches, edits or registers the user through app.apiClient. Every
 * outcome is reported to the view through a ProfileView callback, never as a return value. Mode
 * comes from setMode and matters only when a load has to fetch the profile: then mode 0 checks the
 * gender. Details are held between fetchDetails and the view's later getDetails call. Registration
 * seals the Facebook id and token with the injected SealHelper and stores the returned login
 * token.
 */
package com.dalrador.imerando.ui.profile;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.request.ProfileRequest;
import com.dalrador.imerando.api.model.request.SearchRequest;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.Envelope;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.TokenResponse;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.data.facebook.ProfileLoader;
import com.dalrador.imerando.data.facebook.ResultCallback;
import com.dalrador.imerando.utils.PersonUtils;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.UserProfile;
import com.dalrador.imerando.utils.sealing.SealHelper;

import java.io.IOException;
import java.util.List;

public class ProfilePresenterImpl implements ProfilePresenter {
    private ImerandoApp app = ImerandoApp.instance;

    /**
     * Every callback calls this view, so it must be set before any command runs.
     */
    public ProfileView view;
    /**
     * Read from the app when the presenter is constructed.
     */
    private ProfileLoader repository = app.profileLoader;
    /**
     * Null until fetchDetails succeeds; a failed fetch keeps the earlier value.
     */
    private ProfileRequest details;
    private SealHelper sealHelper;
    private int mode;

    public ProfilePresenterImpl(SealHelper sealHelper) {
        this.sealHelper = sealHelper;
    }

    @Override
    public void loadProfile() {
        if (repository.hasProfile()) {
            // A profile that is already held is shown directly, without the gender check.
            view.showProfile();
        } else {
            repository.load(new ResultCallback() {
                @Override
                public void onSuccess() {
                    // Mode 0 needs a valid gender in the loaded profile
                    if (mode == 0 && !PersonUtils.isValidGender(
                            repository.getProfile().gender)) {
                        view.onInvalidGender();
                    } else {
                        view.showProfile();
                    }
                }

                @Override
                public void onFailure() {
                    view.onLoadFailed();
                }
            });
        }
    }

    @Override
    public void refreshProfile() {
        // Always reloads, even when a profile is already held. Success is reported as
        // onProfileRefreshed, not showProfile.
        repository.load(new ResultCallback() {
            @Override
            public void onSuccess() {
                view.onProfileRefreshed();
            }

            @Override
            public void onFailure() {
                view.onLoadFailed();
            }
        });
    }

    @Override
    public void editProfile(final UserProfile profile) {
        // The draft is converted to the edit request; HTTP and network errors both become
        // onSaveFailed.
        ProfileRequest request = ProfileRequest.fromProfileData(profile);

        app.apiClient.editUser(request, new ApiClient.ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                view.onUpdateSuccess();
            }

            @Override
            public void onHttpError(int code, ErrorResponse response) {
                view.onSaveFailed();
            }

            @Override
            public void onNetworkError(IOException e) {
                view.onSaveFailed();
            }
        });
    }

    @Override
    public void registerProfile(final UserProfile profile) {
        // The Facebook token is sealed together with the profile's Facebook id, and the device id
        // is taken from the Firebase instance token.
        final SearchRequest request = new SearchRequest.Builder(profile)
                .setFbToken(sealHelper.seal(profile.getFacebookId(), app.profileStore.getFacebookToken()))
                .setDeviceId(FirebaseInstanceId.getInstance().getToken())
                .build();

        app.apiClient.registerUser(request, new ApiClient.ApiCallback<TokenResponse>() {
            @Override
            public void onSuccess(TokenResponse tokenResponse) {
                // The login token is set on the profile before it is stored through login, and
                // only then is the view told to show the tutorial.
                profile.setLoginToken(tokenResponse.payload.token);
                app.profileStore.login(profile);

                view.onRequireTutorial();
            }

            @Override
            public void onHttpError(int code, ErrorResponse response) {
                view.onSaveFailed();
            }

            @Override
            public void onNetworkError(IOException e) {
                view.onSaveFailed();
            }
        });
    }

    @Override
    public void fetchDetails() {
        // All three outcomes call showCurrentProfile, but only success replaces details; after a
        // failure the view reads the previous value, which is null at first.
        app.apiClient.getUserEdit(new ApiClient.ApiCallback<Envelope>() {
            @Override
            public void onSuccess(Envelope response) {
                details = response.payload;

                view.showCurrentProfile();
            }

            @Override
            public void onHttpError(int code, ErrorResponse response) {
                view.showCurrentProfile();
            }

            @Override
            public void onNetworkError(IOException e) {
                view.showCurrentProfile();
            }
        });
    }

    @Override
    public FacebookProfile getProfile() {
        return repository.getProfile();
    }

    @Override
    public ProfileRequest getDetails() {
        return details;
    }

    @Override
    public List<NameValue> getPictures() {
        // Returns the photos of the profile held by the loader; the activity builds its marble
        // list from them.
        return repository.getPhotos();
    }

    @Override
    public void setMode(int mode) {
        // Uses the activity's values: 0 setup, 1 edit.
        this.mode = mode;
    }
}
