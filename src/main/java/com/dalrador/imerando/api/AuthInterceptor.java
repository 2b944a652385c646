package com.dalrador.imerando.api;

import android.content.Intent;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.t;
import okhttp3.y;

/**
 * Adds auth, token and version headers to every request and broadcasts app-wide intents on 401 and
 * 410 responses.
 */
class AuthInterceptor implements t {

    private static final String TAG = "a";

    private ImerandoApp app = ImerandoApp.instance;
    private y.a requestBuilder;

    @Override
    public aa a(t.a chain) throws IOException {
        y request = chain.a();
        this.requestBuilder = request.e();

        addHeaders();
        aa response = chain.a(requestBuilder.a());
        handleResponse(request, response);
        return response;
    }

    private void addHeaders() {
        addAuthHeader();
        addTokenHeader();
        addVersionHeader();
    }

    private void addAuthHeader() {
        requestBuilder.a("Authorization", app.getString(R.string.auth_prod));
    }

    private void addTokenHeader() {
        String token = app.profileStore.getToken();
        // The Token header is left out while the store returns null.
        if (token != null) {
            requestBuilder.a("Token", token);
        }
    }

    private void addVersionHeader() {
        // The version header is skipped when the name is missing or empty.
        if (app.packageInfo != null && app.packageInfo.versionName != null && !app.packageInfo.versionName.isEmpty()) {
            requestBuilder.a("mobile_app_version", app.packageInfo.versionName);
        }
    }

    private void handleResponse(y request, aa response) {
        // A 401 from a login URL goes only to the caller, so a failed login raises no unauthorized
        // broadcast.
        if (response.b() == 401 && !isLoginPath(request.a().toString())) {
            Intent intent = new Intent("com.dalrador.imerando.UNAUTHORIZED");
            android.support.v4.a.c.a(app).a(intent);
        }
        else if (response.b() == 410) {
            Intent intent = new Intent("com.dalrador.imerando.DISCONTINUED_VERSION");
            android.support.v4.a.c.a(app).a(intent);
        }
    }

    private boolean isLoginPath(String url) {
        // Substring match, so any URL containing /login counts.
        return url.contains("/login");
    }

}
