/*
 * Routes a launch to exactly one screen and finishes itself, so it is not left on the back stack.
 * The checks run in order: no session goes to login, a first login goes to profile setup, then the
 * push type chooses decision or feedback, and anything else opens suggestions.
 */
package com.dalrador.imerando.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.ui.decision.DecisionActivity;
import com.dalrador.imerando.ui.feedback.FeedbackActivity;
import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.utils.location.Venue;

/**
 * Launcher. Picks the first screen from the session, or from the push data that FirebaseService
 * copies into the extras of a notification, then finishes.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImerandoApp app = ImerandoApp.instance;
        Bundle extras = getIntent().getExtras();
        // Extras are null on a plain launcher start, which leaves type null and falls through to
        // suggestions.
        String type = extras == null ? null : extras.getString("type");

        Intent next;
        if (!app.profileStore.isLoggedIn()) {
            next = new Intent(this, LoginActivity.class);
        } else if (app.profileStore.isFirstLogin()) {
            next = new Intent(this, ProfileActivity.class);
            // Mode 0 is used here, while the suggestions header opens the same screen with mode 1.
            next.putExtra("mode", 0);
        } else if ("match".equals(type)) {
            // The same fields FirebaseService fills from a match push.
            if (app.searchResult.getVenue() == null) {
                // Runs only when no venue is stored yet, so a venue set earlier, for example by a
                // like that matched, is kept rather than replaced by the push extras.
                app.searchResult.venue = new Venue(extras.getString("gameId"), extras.getString("defaultPhoto"),
                        extras.getString("otherFbId"), extras.getString("fbToken"));
            }
            next = new Intent(this, DecisionActivity.class);
        } else if ("feedback".equals(type)) {
            next = new Intent(this, FeedbackActivity.class);
        } else {
            next = new Intent(this, SuggestionsActivity.class);
        }
        startActivity(next);
        finish();
    }
}
