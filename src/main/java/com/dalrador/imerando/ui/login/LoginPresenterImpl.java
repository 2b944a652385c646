/*
 * Maps login outcomes to view actions. Each method gets the view from WeakViewHolder's getView(),
 * returns early when it is null, and otherwise hides progress. Facebook, request, API and network
 * errors go through showLoginError, which lets the activity accept another tap. Permission and
 * profile rejections go through showError, which leaves that flag as it is. The two success
 * callbacks open the suggestions or profile screen.
 */
package com.dalrador.imerando.ui.login;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.mvp.WeakViewHolder;

import java.io.IOException;
import java.util.Set;

public class LoginPresenterImpl extends WeakViewHolder<LoginView> implements LoginPresenter {
    private static final String TAG = "LoginPresenterImpl";
    private ImerandoApp app = ImerandoApp.instance;

    @Override
    public void onFacebookError(FacebookException e) {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showLoginError("Could not log you in. Please try again!");
    }

    @Override
    public void onRequestError(FacebookRequestError error) {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showLoginError("Could not log you in. Please try again!");
    }

    @Override
    public void onPermissionsMissing(Set<String> missingPermissions) {
        if (getView() == null) return;
        getView().hideProgress();
        // Builds a comma-separated list of readable names. For example, {"user_birthday",
        // "user_photos"} gives "birthday text, photos text".
        StringBuilder message = new StringBuilder();

        for (final String permission : missingPermissions) {
            String text = null;
            switch (permission) {
                case "user_birthday":
                    text = app.getString(R.string.permissions_user_birthday_permission);
                    break;
                case "user_photos":
                    text = app.getString(R.string.permissions_user_photos_permission);
                    break;
                case "user_gender":
                    text = app.getString(R.string.permissions_user_gender_permission);
                    break;
            }

            // An unknown permission name leaves text null and is skipped. If no name matches, the
            // final message lists nothing.
            if (text != null) {
                message.append(text).append(", ");
            }

        }
        // Drops the ", " left after the last entry, if any.
        if (message.length() > 0) {
            // Removes exactly two characters, the ", " that the last append added.
            message.delete(message.length() - 2, message.length());
        }
        getView().showError(String.format("In order to use this service you are required to provide the following Facebook permissions: %s", message.toString()));
    }

    @Override
    public void onCancel() {
        // A cancel only hides progress. No dialog is shown.
        if (getView() == null) return;
        getView().hideProgress();
    }

    @Override
    public void onSuggestionsReady() {
        if (getView() == null) return;
        getView().hideProgress();
        getView().openSuggestions();
    }

    @Override
    public void onProfileReady() {
        if (getView() == null) return;
        getView().hideProgress();
        getView().openProfile();
    }

    @Override
    public void onNetworkError(IOException e) {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showLoginError("We could not log you in. Please try again!");
    }

    @Override
    public void onApiError(ErrorResponse error) {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showLoginError("We could not log you in. Please try again!");
    }

    @Override
    public void onUnderAge() {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showError("You cannot sign into Lumora if you're under 18");
    }

    @Override
    public void onNoProfilePicture() {
        if (getView() == null) return;
        getView().hideProgress();
        getView().showError("Please add at least a profile picture on your Facebook account so we can help you set up an Lumora profile");
    }

    @Override
    public void onGenderMissing() {
        if (getView() == null) return;
        getView().hideProgress();
        // Uses the same string resource that LoginActivity shows for redirect reason 1.
        getView().showError(app.getString(R.string.redirect_gender_validation));
    }
}
