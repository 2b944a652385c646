/*
 * Adds auth, login-token and app-version headers to each outgoing request and turns two HTTP
 * statuses into local broadcasts. ApiClient's OkHttp client holds a single instance, so pool
 * threads call intercept concurrently, and the builder field is touched only inside the lock. The
 * response is passed back unchanged, so ApiClient still sees the status and reports it to its
 * callback as well.
 */
package com.dalrador.imerando.api;

import android.content.Intent;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.R;

import java.io.IOException;

import android.support.v4.content.LocalBroadcastManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AuthInterceptor implements Interceptor {

    private static final String TAG = "AuthInterceptor";

    private ImerandoApp app = ImerandoApp.instance;
    /**
     * Scratch builder for the request being decorated; it is valid only inside the synchronized
     * block in intercept.
     */
    private Request.Builder requestBuilder;

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request withHeaders;
        // Calls from the pool share this interceptor and its builder field.
        synchronized (this) {
            this.requestBuilder = request.newBuilder();

            addHeaders();
            withHeaders = requestBuilder.build();
        }
        Response response = chain.proceed(withHeaders);
        // Runs after the lock is released and checks the URL of the undecorated request.
        handleResponse(request, response);
        return response;
    }

    private void addHeaders() {
        addAuthHeader();
        addTokenHeader();
        addVersionHeader();
    }

    private void addAuthHeader() {
        // header() replaces any existing value of the same name instead of adding a second one.
        requestBuilder.header("Authorization", app.getString(R.string.auth_prod));
    }

    private void addTokenHeader() {
        // With no stored token, the request goes out without a Token header.
        String token = app.profileStore.getLoginToken();
        if (token != null) {
            requestBuilder.header("Token", token);
        }
    }

    private void addVersionHeader() {
        if (app.packageInfo != null && app.packageInfo.versionName != null && !app.packageInfo.versionName.isEmpty()) {
            requestBuilder.header("mobile_app_version", app.packageInfo.versionName);
        }
    }

    private void handleResponse(Request request, Response response) {
        // A 401 on any path except login broadcasts UNAUTHORIZED; a 401 from login broadcasts
        // nothing, since it also fails the 410 test.
        if (response.code() == 401 && !isLoginPath(request.url().toString())) {
            Intent intent = new Intent("com.dalrador.imerando.UNAUTHORIZED");
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        }
        else if (response.code() == 410) {
            Intent intent = new Intent("com.dalrador.imerando.DISCONTINUED_VERSION");
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        }
    }

    /**
     * Substring test on the full URL, so users/login matches, and so does any other URL containing
     * /login.
     */
    private boolean isLoginPath(String url) {
        return url.contains("/login");
    }

}
