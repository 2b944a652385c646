/*
 * Runs the Facebook login and turns each outcome into a presenter call. logIn requests the
 * birthday, photos and gender permissions, and the result comes back through onActivityResult to
 * the CallbackManager. The callback registered in the constructor stores the LoginResult. With no
 * permission denied, the user ID and a sealed token go to the backend: success stores the profile
 * and reports suggestions ready, while a 401 fetches the Facebook profile, checks age, gender and
 * profile album, then loads photos to build a new profile. Several rejection paths log out of
 * Facebook before they report.
 */
package com.dalrador.imerando.ui.login;

import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.api.model.response.ProfileResponse;
import com.dalrador.imerando.data.facebook.FacebookGraph;
import com.dalrador.imerando.utils.PersonUtils;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.sealing.SealHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LoginInteractorImpl implements LoginInteractor {

    public static final String TAG = "LoginInteractorImpl";
    /**
     * Every callback dereferences this, so it must be assigned before a login result is delivered.
     */
    public LoginPresenter presenter;
    private ImerandoApp app = ImerandoApp.instance;
    /**
     * Set in onSuccess, then read later by sendLoginRequest and by the photo callback in
     * loadPhotos for the user ID and token.
     */
    private LoginResult loginResult;
    private CallbackManager callbackManager;
    private SealHelper sealHelper;

    public LoginInteractorImpl(final SealHelper sealHelper) {
        this.sealHelper = sealHelper;
        callbackManager = CallbackManager.Factory.create();
        // The callback fires only for results fed into this callbackManager, which
        // onActivityResult does.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult result) {
                Log.d(TAG, "FacebookCallback#onSuccess");
                loginResult = result;
                // Any permission denied in this attempt aborts the login. The denied set, for
                // example {"user_photos"}, goes to the presenter to build the message.
                if (loginResult.getRecentlyDeniedPermissions().size() > 0) {
                    LoginManager.getInstance().logOut();
                    presenter.onPermissionsMissing(loginResult.getRecentlyDeniedPermissions());
                } else {
                    sendLoginRequest();
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "FacebookCallback#onCancel");
                presenter.onCancel();
            }

            @Override
            public void onError(final FacebookException error) {
                Log.d(TAG, "FacebookCallback#onError: " + error.getMessage());
                presenter.onFacebookError(error);
            }
        });
        // WEB_ONLY makes the SDK use a web login dialog rather than the installed Facebook app.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
    }

    private void sendLoginRequest() {
        String userId = loginResult.getAccessToken().getUserId();
        String accessToken = loginResult.getAccessToken().getToken();
        // Only the sealed value from SealHelper goes to the backend as the token. The raw Facebook
        // token is not sent in this request.
        String internalToken = sealHelper.seal(userId, accessToken);
        app.apiClient.login(userId, internalToken, new ApiClient.ApiCallback<ProfileResponse>() {
            @Override
            public void onSuccess(final ProfileResponse response) {
                // The profile store is updated before the presenter is told, so it already holds
                // the payload when navigation starts.
                app.profileStore.login(response.payload);
                presenter.onSuggestionsReady();
            }

            @Override
            public void onHttpError(final int code, final ErrorResponse error) {
                // Any status other than 401 is reported as an API error. A 401 starts the profile
                // checks.
                if (code != 401) {
                    presenter.onApiError(error);
                } else {
                    checkProfile();
                }
            }

            @Override
            public void onNetworkError(final IOException error) {
                presenter.onNetworkError(error);
            }
        });
    }

    private void checkProfile() {
        FacebookGraph.fetchProfile(new FacebookGraph.Callback<FacebookProfile>() {
            @Override
            public void onSuccess(final FacebookProfile profile) {
                // The checks run in order (age, gender, album), and the first one that fails
                // reports and stops. For example, age 17 gives onUnderAge, without a Facebook
                // logout.
                if (PersonUtils.getAge(profile.birthday) < 18) {
                    presenter.onUnderAge();
                    return;
                }
                if (!PersonUtils.isValidGender(profile.gender)) {
                    presenter.onGenderMissing();
                    return;
                }
                // A null or empty album ID counts as no profile picture and logs out before
                // reporting.
                if (profile.profileAlbumId != null && !profile.profileAlbumId.isEmpty()) {
                    loadPhotos(profile);
                } else {
                    LoginManager.getInstance().logOut();
                    presenter.onNoProfilePicture();
                }
            }

            @Override
            public void onError(final FacebookRequestError error) {
                Log.d(TAG, error.getErrorMessage());
                LoginManager.getInstance().logOut();
                presenter.onRequestError(error);
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * The caller has already checked that profileAlbumId is non-null, so the isEmpty call below
     * cannot throw.
     */
    private void loadPhotos(final FacebookProfile profile) {
        if (!profile.profileAlbumId.isEmpty()) {
            FacebookGraph.fetchPhotos(profile.profileAlbumId, new FacebookGraph.Callback<List<String>>() {
                @Override
                public void onSuccess(final List<String> photoIds) {
                    // A null list and an empty list are handled alike, the same as a profile with
                    // no album.
                    if ((photoIds == null) || (photoIds.size() == 0)) {
                        LoginManager.getInstance().logOut();
                        presenter.onNoProfilePicture();
                    } else {
                        profile.photoIds = photoIds;
                        // The photo IDs are attached first, so the profile store gets the complete
                        // profile together with the raw Facebook token.
                        app.profileStore.loginWithFacebook(profile, loginResult.getAccessToken().getToken());
                        presenter.onProfileReady();
                    }
                }

                @Override
                public void onError(final FacebookRequestError error) {
                    LoginManager.getInstance().logOut();
                    presenter.onRequestError(error);
                }

                @Override
                public void onError() {

                }
            });
        }
    }

    @Override
    public void logIn(final LoginActivity activity) {
        Log.d(TAG, "LoginManager#logInWithReadPermissions");
        // These names must match the cases in LoginPresenterImpl.onPermissionsMissing. A denied
        // permission with any other name adds nothing to the message.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_birthday", "user_photos", "user_gender"));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(TAG, "LoginInteractor#onActivityResult");
        // Dispatches to the FacebookCallback registered in the constructor when the result belongs
        // to the Facebook login.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
