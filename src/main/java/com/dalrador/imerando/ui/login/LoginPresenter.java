/*
 * Callbacks through which the login interactor reports each outcome: denied permissions, cancel,
 * Facebook, Graph, API or network errors, profile rejections, and the two success routes.
 */
package com.dalrador.imerando.ui.login;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.dalrador.imerando.api.model.response.ErrorResponse;

import java.io.IOException;
import java.util.Set;

public interface LoginPresenter {
    void onPermissionsMissing(Set<String> missingPermissions);

    void onCancel();

    void onFacebookError(FacebookException e);

    void onRequestError(FacebookRequestError error);

    void onApiError(ErrorResponse error);

    void onNetworkError(IOException e);

    void onSuggestionsReady();

    void onProfileReady();

    void onUnderAge();

    void onNoProfilePicture();

    void onGenderMissing();
}
