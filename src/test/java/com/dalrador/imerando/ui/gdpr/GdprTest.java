/*
 * Robolectric tests of the consent screen and its account deletion, run against the inherited app
 * and mock server. A guarded screen must open GdprActivity until the agreement is ticked and
 * confirmed. The consent must then be stored so that a newly built SessionManager sees it.
 * deleteAccount signs a Facebook profile in and clicks delete, and assertSessionEndedAtLogin
 * checks the outcome every deletion test expects, whatever the server replies.
 */
package com.dalrador.imerando.ui.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.feedback.FeedbackActivity;
import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.SessionManager;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GdprTest extends AppTestSupport {

    /**
     * Signing in first matters: a fresh session shows no delete button, as
     * consentIsAskedUntilGiven asserts, so the visibility check here would fail without it.
     */
    private GdprActivity deleteAccount() {
        app.profileStore.loginWithFacebook(new FacebookProfile(), "fb-token");
        GdprActivity gdpr = start(GdprActivity.class, null);
        assertEquals(View.VISIBLE, gdpr.findViewById(R.id.delete_account_button).getVisibility());
        gdpr.findViewById(R.id.delete_account_button).performClick();
        return gdpr;
    }

    private void assertSessionEndedAtLogin(GdprActivity gdpr) throws Exception {
        // Logout may land after the click returns, so it is waited for before the next started
        // intent is read.
        await(() -> !app.profileStore.isLoggedIn());
        Intent login = nextStarted(gdpr);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes Android drop the existing task, so Back cannot lead into
        // screens of the deleted account.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void consentIsAskedUntilGiven() {
        // Clearing the stored preferences and replacing the session manager starts the test with
        // no consent on record.
        app.getSharedPreferences("session_manager", 0).edit().clear().commit();
        app.profileStore = new SessionManager();
        ActivityController<FeedbackActivity> guarded = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // With no consent, merely setting up the guarded screen starts GdprActivity.
        assertEquals(GdprActivity.class.getName(), nextStarted(guarded.get()).getComponent().getClassName());

        GdprActivity gdpr = start(GdprActivity.class, null);
        View done = gdpr.findViewById(R.id.done_button);
        CheckBox agree = gdpr.findViewById(R.id.agree_checkbox);
        assertEquals(View.GONE, gdpr.findViewById(R.id.delete_account_button).getVisibility());
        // Done follows the checkbox both ways: it is enabled when the box is ticked and disabled
        // again when it is unticked.
        assertFalse(done.isEnabled());
        agree.setChecked(true);
        assertTrue(done.isEnabled());
        agree.setChecked(false);
        assertFalse(done.isEnabled());
        gdpr.findViewById(R.id.terms_and_conditions_text_view).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(gdpr).getAction());
        agree.setChecked(true);
        done.performClick();
        assertTrue(app.profileStore.isGdprAccepted());
        // A newly built SessionManager also reports consent, so the consent outlives the instance
        // that recorded it.
        assertTrue(new SessionManager().isGdprAccepted());
        assertTrue(gdpr.isFinishing());
        // Once consent is given, pausing and resuming the guarded screen starts nothing new.
        guarded.pause().resume();
        assertNull(nextStarted(guarded.get()));
    }

    @Test
    public void deletingTheAccountEndsTheSession() throws Exception {
        enqueue(200, "{\"success\":true}");
        GdprActivity gdpr = deleteAccount();
        RecordedRequest request = takeRequest();
        assertEquals("DELETE /users/delete", request.getMethod() + " " + request.getPath());
        assertSessionEndedAtLogin(gdpr);
    }

    @Test
    public void deleteEndsTheSessionWhateverTheServerAnswers() throws Exception {
        // The first deletion meets a 500 reply. After shutdown the second cannot reach the server
        // at all, and both must still log out and open login. deleteAccount signs in again each
        // time, since the first run logged out.
        enqueue(500, "{}");
        assertSessionEndedAtLogin(deleteAccount());
        server.shutdown();
        assertSessionEndedAtLogin(deleteAccount());
    }
}
