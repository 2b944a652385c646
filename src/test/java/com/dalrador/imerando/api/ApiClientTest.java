/*
 * Checks ApiClient's HTTP calls against the mock server: each call's method, path, headers and
 * JSON body, and how every kind of outcome reaches the callback. record logs each outcome as a
 * string naming the thread it ran on. sent reads the next recorded request, checks its method and
 * path, and parses its body. Responses are queued before the calls, and requests are read back in
 * call order.
 */
package com.dalrador.imerando.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.os.Looper;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.R;
import com.dalrador.imerando.api.model.request.ProfileRequest;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.ui.form.FormItem;
import com.dalrador.imerando.utils.session.UserProfile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ApiClientTest extends AppTestSupport {

    /**
     * Outcome strings in arrival order, compared as one list at the end.
     */
    private final List<String> outcomes = new ArrayList<>();

    private <T> ApiClient.ApiCallback<T> record() {
        return new ApiClient.ApiCallback<T>() {
            // Tells whether the callback ran on the main looper's thread.
            private String onMain() {
                return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other thread";
            }

            @Override
            public void onSuccess(T res) {
                // Logs the response's simple class name, so a parsed success reads as
                // BaseResponse.
                outcomes.add("success " + (res == null ? null : res.getClass().getSimpleName()) + " on " + onMain());
            }

            @Override
            public void onHttpError(int status, ErrorResponse error) {
                outcomes.add(status + " " + error.error + " on " + onMain());
            }

            @Override
            public void onNetworkError(IOException error) {
                outcomes.add("network error on " + onMain());
            }
        };
    }

    private JsonObject sent(String methodAndPath) throws Exception {
        RecordedRequest request = takeRequest();
        assertEquals(methodAndPath, request.getMethod() + " " + request.getPath());
        String body = request.getBody().readUtf8();
        // An empty body yields null, which the GET and DELETE checks below rely on.
        return body.isEmpty() ? null : new JsonParser().parse(body).getAsJsonObject();
    }

    @Test
    public void callsSendWhatTheServiceDescribes() throws Exception {
        // Ten success answers queued up front are enough for the nine calls below.
        for (int i = 0; i < 10; i++) {
            enqueue(200, "{\"success\":true}");
        }
        ApiClient api = app.apiClient;
        api.login("100000000000101", "sealed", record());
        RecordedRequest login = takeRequest();
        assertEquals("POST /users/login", login.getMethod() + " " + login.getPath());
        assertEquals(app.getString(R.string.auth_prod), login.getHeader("Authorization"));
        assertEquals(app.packageInfo.versionName, login.getHeader("mobile_app_version"));
        // Login goes out before any login token exists, so it has no Token header.
        assertNull(login.getHeader("Token"));
        JsonObject body = new JsonParser().parse(login.getBody().readUtf8()).getAsJsonObject();
        // Sorting the keys through a TreeSet makes the check independent of field order and proves
        // no other key is sent.
        assertEquals("[deviceId, fbId, fbToken, location, userAgent]", new TreeSet<>(body.keySet()).toString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), body.get("deviceId").getAsString());
        assertEquals("sealed", body.get("fbToken").getAsString());
        // With no location set yet, both coordinates go out as 0.0.
        assertEquals("{\"latitude\":0.0,\"longitude\":0.0}", body.get("location").toString());

        UserProfile profile = new UserProfile.Builder().build();
        profile.setLoginToken("login-token");
        // After this login, the session's token appears as the Token header on the following
        // calls.
        app.profileStore.login(profile);
        Location here = new Location("gps");
        here.setLatitude(48.5);
        // Only latitude is set, so longitude stays at the Location default of 0.0. The empty
        // ProfileRequest then sends nothing but this location.
        app.locationTracker.setLocation(here);
        api.editUser(new ProfileRequest(), record());
        RecordedRequest edit = takeRequest();
        assertEquals("PUT /users/edit login-token", edit.getMethod() + " " + edit.getPath() + " " + edit.getHeader("Token"));
        assertEquals("{\"location\":{\"latitude\":48.5,\"longitude\":0.0}}", edit.getBody().readUtf8());
        api.likeSuggestion("200000000000101", record());
        assertEquals("200000000000101", sent("PUT /suggestions/like").get("fbId").getAsString());
        api.acceptGame("g1", record());
        assertEquals(true, sent("PUT /games/g1/accept").get("accept").getAsBoolean());
        // fetchDistance sends the coordinates it is given, not the tracker's 48.5.
        api.fetchDistance("g1", 1.5, 2.5, record());
        assertEquals("{\"location\":{\"latitude\":1.5,\"longitude\":2.5}}", sent("PUT /games/g1/distance").toString());
        api.getForm("reject", record());
        assertNull(sent("GET /forms/reject"));
        FormItem answer = new FormItem();
        answer.type = "reject";
        answer.id = "2";
        answer.text = "Too far";
        api.submitForm(answer, record());
        assertEquals("{\"type\":\"reject\",\"id\":\"2\",\"text\":\"Too far\"}", sent("POST /forms/reject").toString());
        api.logout(record());
        assertNull(sent("DELETE /users/logout"));
        api.deleteUser(record());
        assertNull(sent("DELETE /users/delete"));
    }

    @Test
    public void eachOutcomeReachesTheCallbackOnTheMainThread() throws Exception {
        // Each await on the outcome count lets one call finish before the next is queued, so the
        // list order matches the five cases.
        enqueue(200, "{\"success\":true}");
        app.apiClient.logout(record());
        await(() -> outcomes.size() == 1);
        enqueue(500, "{\"success\":false,\"error\":\"broken\"}");
        app.apiClient.logout(record());
        await(() -> outcomes.size() == 2);
        // an error without a body still hands on an (empty) error
        enqueue(404, "");
        app.apiClient.logout(record());
        await(() -> outcomes.size() == 3);
        // a success whose body can't be read is a failed transfer
        enqueue(200, "[]");
        app.apiClient.logout(record());
        await(() -> outcomes.size() == 4);
        // With the server down the call cannot connect, and like the unreadable body it is
        // reported as a network error on the main thread.
        server.shutdown();
        app.apiClient.logout(record());
        await(() -> outcomes.size() == 5);
        assertEquals("[success BaseResponse on main, 500 broken on main, 404 null on main, network error on main, "
                + "network error on main]", outcomes.toString());
    }
}
