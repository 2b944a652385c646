/*
 * Signs a test user in through the login screen. The user is put in the JVM-wide facebook.user
 * property, and the login text is clicked. The FacebookActivity requested for a result is then
 * built from that same intent, and its result code and intent are handed back to the login screen
 * as Android would. The helpers poll for the next started screen and read the latest dialog's
 * message.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalrador.imerando.ui.login.LoginActivity;
import com.facebook.FacebookActivity;



import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Signs in through the login screen and the Facebook stand-in's sign-in screen. */
public abstract class FacebookLoginSupport extends AppTestSupport {

    /**
     * The property is JVM-wide, so without this a user chosen in one test would reach the next
     * test's sign-in.
     */
    @After
    public void clearFacebookUser() {
        System.clearProperty("facebook.user");
    }

    /** Taps login as the stand-in user (null: the data's first) and hands its result back; script the backend first. */
    protected LoginActivity signIn(String user) {
        if (user == null) System.clearProperty("facebook.user");
        else System.setProperty("facebook.user", user);
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_text_view).performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        nextStarted(login);
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        // setup() takes the Facebook screen through create, start and resume before its result
        // code and intent are read.
        FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
        shadowOf(login).receiveResult(request, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        return login;
    }

    protected static Intent awaitStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // A lambda can only capture effectively final locals, so the found intent is passed out
        // through a one-slot array.
        await(() -> (next[0] = nextStarted(activity)) != null);
        return next[0];
    }

    protected static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null until some dialog has been shown; a latest dialog that is not an AlertDialog fails
        // the cast.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
