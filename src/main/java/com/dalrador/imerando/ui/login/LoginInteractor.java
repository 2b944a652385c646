/*
 * Starts a Facebook login and takes back its activity result.
 */
package com.dalrador.imerando.ui.login;

import android.content.Intent;

public interface LoginInteractor {
    void logIn(LoginActivity loginActivity);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
