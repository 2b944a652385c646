// Stand-in for the Facebook SDK (sign-in service that can't be had here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Starts FacebookActivity for a result and turns that result into a FacebookCallback call. */
public class LoginManager {

    /** The request code of the sign-in screen (the stand-in's own value). */
    static final int REQUEST_CODE = 0xFB01;

    private static final LoginManager INSTANCE = new LoginManager();
    private volatile LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    LoginManager() {}

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Accepted and kept; the stand-in signs in the same way whatever the behaviour. */
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        // Clears only the access token here, while the real SDK's logOut also clears the current
        // Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
            return;
        }
        String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null) {
            if (callback != null) callback.onError(new FacebookException("Sign-in failed (result " + resultCode + ")"));
            return;
        }
        Set<String> granted = asSet(data.getStringArrayListExtra(FacebookActivity.EXTRA_GRANTED));
        Set<String> declined = asSet(data.getStringArrayListExtra(FacebookActivity.EXTRA_DECLINED));
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(FacebookActivity.EXTRA_APPLICATION_ID),
                data.getStringExtra(FacebookActivity.EXTRA_USER_ID), granted, declined, null, null, null);
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) callback.onSuccess(new LoginResult(accessToken, granted, declined));
    }

    private static Set<String> asSet(Collection<String> values) {
        return values == null ? new HashSet<String>() : new HashSet<>(values);
    }
}
