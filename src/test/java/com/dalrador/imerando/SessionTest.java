/*
 * Checks ApiClient and SessionManager together. Requests carry the app headers and the session
 * token, and a 401 or 410 on an ordinary call ends the session and opens LoginActivity with a
 * reason. Failures on login are handed to the caller instead. A blocking SessionManager subclass
 * shows that two overlapping calls keep their own paths. Fresh SessionManager instances show what
 * is read back from storage and what survives logout. record's callbacks write the last outcome
 * into status, which the await conditions poll.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.tutorial.TutorialActivity;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.SessionManager;
import com.dalrador.imerando.utils.session.UserProfile;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class SessionTest extends AppTestSupport {

    /**
     * One-element array so the anonymous callbacks can write to it. It starts at 0 and becomes 200
     * on success, the HTTP code on an error, or -1 on a network failure.
     */
    private final int[] status = {0};

    @Test
    public void requestsCarryTheHeadersAndA401EndsTheSession() throws Exception {
        TutorialActivity tutorial = loggedInTutorial();
        enqueue(401, "{}");
        app.apiClient.getUserEdit(record());
        RecordedRequest request = takeRequest();
        // Authorization comes from the auth_prod string resource and Token from the session's
        // login token t1.
        assertEquals(app.getString(R.string.auth_prod), request.getHeader("Authorization"));
        assertEquals("t1", request.getHeader("Token"));
        assertEquals("1.0", request.getHeader("mobile_app_version"));
        // The 401 is handled outside the callback: the open activity finishes, LoginActivity
        // starts with reason 4, and the stored session is cleared.
        await(tutorial::isFinishing);
        Intent login = nextStarted(tutorial);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(4, login.getIntExtra("reason", 0));
        assertFalse(app.profileStore.isLoggedIn());
        // Once the session has ended, the next request goes out with no Token header.
        enqueue(200, "{}");
        app.apiClient.getUserEdit(record());
        assertNull(takeRequest().getHeader("Token"));
    }

    @Test
    public void aRejectedLoginIsLeftToTheCallerAndA410AsksForANewVersion() throws Exception {
        TutorialActivity tutorial = loggedInTutorial();
        enqueue(401, "{}");
        // A 401 on login reaches the callback as 401 but leaves both the session and the activity
        // untouched.
        app.apiClient.login("1", "sealed", record());
        await(() -> status[0] == 401);
        assertFalse(tutorial.isFinishing());
        assertTrue(app.profileStore.isLoggedIn());
        // A 410 on an ordinary call also ends the session, but with reason 3 instead of 4.
        enqueue(410, "{}");
        app.apiClient.getUserEdit(record());
        await(tutorial::isFinishing);
        assertEquals(3, nextStarted(tutorial).getIntExtra("reason", 0));
    }

    @Test
    public void concurrentRequestsKeepTheirOwnPaths() throws Exception {
        // entered signals that the first call is held inside getLoginToken, release lets it
        // continue, and first makes only that first call block.
        CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
        AtomicBoolean first = new AtomicBoolean(true);
        // the first call stops while its headers are added, the second one runs meanwhile
        app.profileStore = new SessionManager() {
            @Override
            public String getLoginToken() {
                if (first.getAndSet(false)) {
                    entered.countDown();
                    try {
                        release.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getLoginToken();
            }
        };
        enqueue(200, "{}");
        enqueue(200, "{}");
        app.apiClient.getUserEdit(record());
        // Waiting on entered ensures the first request is part-way through adding its headers
        // before the second one starts.
        assertTrue(entered.await(5, TimeUnit.SECONDS));
        app.apiClient.fetchSuggestions(record());
        // The pause lets the second call run while the first is held. Comparing sets accepts
        // either arrival order, but each path must still belong to its own call.
        Thread.sleep(300);
        release.countDown();
        assertEquals(new HashSet<>(Arrays.asList("/users/edit", "/suggestions/?count=10")),
                new HashSet<>(Arrays.asList(takeRequest().getPath(), takeRequest().getPath())));
    }

    @Test
    public void theSessionIsReadBackAndLogoutKeepsOnlyTheConsent() {
        FacebookProfile facebook = new FacebookProfile();
        facebook.id = "1";
        // loginWithFacebook stores the Facebook profile and token and marks a logged-in first
        // login, with no login token yet.
        app.profileStore.loginWithFacebook(facebook, "fb1");
        // Each new SessionManager reads what was stored, so these checks hold as they would after
        // a restart.
        SessionManager restarted = new SessionManager();
        assertTrue(restarted.isLoggedIn() && restarted.isFirstLogin());
        assertEquals("fb1 1", restarted.getFacebookToken() + " " + restarted.getFacebookProfile().id);
        assertNull(restarted.getLoginToken());
        // login with a profile carrying t1 ends the first-login state and stores that token.
        app.profileStore.login(profile());
        restarted = new SessionManager();
        assertFalse(restarted.isFirstLogin());
        assertEquals("t1", restarted.getLoginToken());
        // logout clears the login state, the profile and the Facebook token, yet isGdprAccepted
        // still reports true.
        app.profileStore.logout();
        restarted = new SessionManager();
        assertFalse(restarted.isLoggedIn());
        assertNull(restarted.getUserProfile());
        assertNull(restarted.getFacebookToken());
        assertTrue(restarted.isGdprAccepted());
        // setLoggedIn(true) is stored, since a further instance sees it, and it leaves
        // isFreshInstall as it was.
        boolean freshInstall = restarted.isFreshInstall();
        restarted.setLoggedIn(true);
        assertTrue(restarted.isLoggedIn() && new SessionManager().isLoggedIn());
        assertEquals(freshInstall, restarted.isFreshInstall());
    }

    private TutorialActivity loggedInTutorial() {
        app.profileStore.login(profile());
        return start(TutorialActivity.class, new Intent());
    }

    private static UserProfile profile() {
        return new Gson().fromJson("{\"fbId\":\"1\",\"loginToken\":\"t1\"}", UserProfile.class);
    }

    private <T> ApiClient.ApiCallback<T> record() {
        return new ApiClient.ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                status[0] = 200;
            }

            @Override
            public void onHttpError(int code, ErrorResponse error) {
                status[0] = code;
            }

            @Override
            public void onNetworkError(IOException error) {
                status[0] = -1;
            }
        };
    }
}
