/*
 * Base for screen tests. Before each test it stores a logged-in session with login token
 * "login-token" and sets a current AccessToken for the same id, 100000000000101. It then offers
 * helpers that format requests, seal tokens, build picture URLs and search the visible view tree
 * for text. It also sends touches, dialog clicks and swipes, idling the main looper after each.
 * MAYA and SARA give subclasses the id and token of two further accounts.
 */
package com.dalrador.imerando;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.imerando.ui.view.components.HeaderFooterLayout;
import com.dalrador.imerando.utils.sealing.Base64HelperImpl;
import com.dalrador.imerando.utils.sealing.SealHelperImpl;
import com.dalrador.imerando.utils.session.UserProfile;
import com.facebook.AccessToken;

import java.time.Duration;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;

/** Liam (of the Facebook stand-in) logged in; Maya and Sara are the other players. */
public abstract class ScreenTestSupport extends AppTestSupport {

    protected static final String MAYA = "100000000000202", MAYA_TOKEN = "EAAXSkV2WcJYecEBQDE97ZTtBQJ7uLJWp6w1BZxkEuFs048Q";
    protected static final String SARA = "100000000000505", SARA_TOKEN = "EAAk7C2fQlRIbwLWMDloXkGuwUdFBqvSnC9ImE7oL1HQTVAT";

    @Before
    public void loginAsLiam() {
        // The session and the AccessToken carry the same id, so code comparing them sees one user.
        UserProfile profile = new UserProfile.Builder().withFacebookId("100000000000101").build();
        profile.setLoginToken("login-token");
        app.profileStore.login(profile);
        AccessToken.setCurrentAccessToken(new AccessToken("EAM6O73Zu4kc2m0hEy68cC3NQL98Gh86Zd6EprjqBO0DaCzZ",
                "4815162342000", "100000000000101", null, null, null, null, null));
    }

    protected static String line(RecordedRequest request) {
        return request.getMethod() + " " + request.getPath();
    }

    protected static String sealed(String fbId, String token) {
        return new SealHelperImpl(new Base64HelperImpl()).seal(fbId, token);
    }

    protected static String picture(String photoId) {
        // Absolute URL on local port 8731 ending in /pictures/<id>, the same path tail that
        // AuthTest's fetch results end with.
        return "http://127.0.0.1:8731/pictures/" + photoId;
    }

    /** Whether a shown TextView of the activity reads exactly this text. */
    protected static boolean shows(Activity activity, String text) {
        // Searching from the decor view covers the whole window, not just the content layout.
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    protected static boolean shows(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose text equals the given
     * string. A view that is not VISIBLE ends the search along its branch, so text inside a hidden
     * or gone parent is never found. contentEquals compares characters, so styled text matches
     * plain text with the same content.
     */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        // Keeping the instanceof test in the loop condition lets non-group views skip the loop
        // entirely.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Presses at (10, 10). With longPress the clock advances one second before the up event, past
     * the default long-press timeout; otherwise the lift is immediate. idle() then runs posted
     * work without moving the clock.
     */
    protected static void touch(View view, boolean longPress) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lower oval of the screen's HeaderFooterLayout. */
    protected static View footer(Activity activity) {
        // Returns the parent of footerMainText, so callers get the container holding the footer
        // text rather than the label itself.
        return (View) ((HeaderFooterLayout) activity.findViewById(R.id.wrapper_layout)).footerMainText.getParent();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dispatched through the activity so its own touch handling sees the gesture. y goes 900, 600,
     * 300 within 40 ms at x 300, a quick upward swipe.
     */
    protected static void swipeUp(Activity activity) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 300, 900, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, 300, 600, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 300, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
