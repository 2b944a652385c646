/*
 * Checks which screen SplashActivity starts for each state of the shared profile store. With no
 * session it opens the login screen, and with only a Facebook sign-in it opens profile setup in
 * mode 0. After a full login it opens suggestions, and when the launch intent carries match push
 * extras it opens the decision screen. The store keeps its state between launches within a test,
 * so each login step changes what the next launch opens.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalrador.imerando.ui.decision.DecisionActivity;
import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.splash.SplashActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.utils.location.Venue;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.UserProfile;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestSupport {

    @Test
    public void loggedOutOpensLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, new Intent());
    }

    @Test
    public void sessionOrPushPicksTheFirstScreen() {
        app.profileStore.loginWithFacebook(new FacebookProfile(), "fb1");
        Intent setup = nextStarted(start(SplashActivity.class, new Intent()));
        // The class name and the mode extra are joined so one assert checks both; -1 would show
        // the extra was missing.
        assertEquals(ProfileActivity.class.getName() + " 0", setup.getComponent().getClassName() + " " + setup.getIntExtra("mode", -1));
        app.profileStore.login(new Gson().fromJson("{\"fbId\":\"1\",\"loginToken\":\"t1\"}", UserProfile.class));
        assertEquals(SuggestionsActivity.class.getName(), launch(new Intent()));
        Intent push = new Intent().putExtra("type", "match").putExtra("gameId", "g1").putExtra("defaultPhoto", "p1")
                .putExtra("otherFbId", "f1").putExtra("fbToken", "k1");
        assertEquals(DecisionActivity.class.getName(), launch(push));
        Venue venue = app.searchResult.venue;
        // Expects the push's gameId, defaultPhoto, otherFbId and fbToken in the venue's id, name,
        // address and phone, in that order.
        assertEquals("g1 p1 f1 k1", venue.getId() + " " + venue.getName() + " " + venue.getAddress() + " " + venue.getPhone());
    }

    private static String launch(Intent intent) {
        return nextStarted(start(SplashActivity.class, intent)).getComponent().getClassName();
    }
}
