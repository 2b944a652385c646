/*
 * Robolectric tests for GameActivity, which polls the game state on each location fix, shows the
 * distance and the time left, and ends in a form or the suggestions screen. startGame builds the
 * place the screen reads, marks the app as in the foreground, and checks that the screen put the
 * tracker into mode 2. Each test then feeds fixes through app.locationTracker, with one queued
 * reply per poll. The tests cover a done, cancelled or pending game, a confirmed cancel, running
 * out of time, and a destroyed screen leaving no timer or receiver working.
 */
package com.dalrador.imerando.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ScreenTestSupport;
import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.ui.form.FormActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.view.components.HeaderFooterLayout;
import com.dalrador.imerando.utils.ForegroundDetector;
import com.dalrador.imerando.utils.location.Place;

import java.time.Duration;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class GameTest extends ScreenTestSupport {

    /**
     * One fix object is reused for every fix, and startGame sets its coordinates.
     */
    private final Location fix = new Location("gps");
    private ActivityController<GameActivity> game;

    /**
     * The time argument is stored as the place's latitude, which the screen reads as milliseconds
     * left. 630000 gives "10 min left", and 5000 runs out within the 6 s idled later.
     */
    private GameActivity startGame(double time) {
        Place place = new Place();
        place.setName("g7");
        place.setLatitude(time);
        place.setLongitude(120);
        app.searchResult.place = place;
        app.searchResult.photos = Collections.singletonList(new NameValue("300000000000211", picture("300000000000211")));
        fix.setLatitude(52.25);
        fix.setLongitude(4.5);
        // the app is in the foreground already, as when the decision screen opens the game
        ForegroundDetector.getOrCreate(app).onActivityResumed(null);
        game = Robolectric.buildActivity(GameActivity.class, new Intent()).setup();
        GameActivity activity = game.get();
        // The open screen keeps the tracker in mode 2, and later tests check that ending the game
        // leaves it.
        assertEquals(2, app.locationTracker.getMode());
        return activity;
    }

    private static String status(String status, int distance) {
        // Builds a poll reply with the given status and distance and a fixed position for the
        // other player.
        return "{\"game\":{\"gameId\":\"g7\",\"status\":\"" + status + "\",\"distance\":" + distance
                + "},\"otherPlayer\":{\"location\":{\"latitude\":52.26,\"longitude\":4.5}}}";
    }

    private void assertForm(Activity activity, String type) throws Exception {
        // Waits for the form started for a result, checks its TYPE, answers RESULT_OK and expects
        // the suggestions screen to follow.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FormActivity.class.getName() + " " + type, form.getComponent().getClassName() + " " + form.getStringExtra("TYPE"));
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void eachFixPollsTheDistanceUntilTheGameIsDone() throws Exception {
        GameActivity activity = startGame(630000);
        await(() -> shows(activity, "10 min left\nto find your date"));
        enqueue(200, status("in_progress", 42));
        // Each fix sends a distance poll carrying the fix's latitude, and the reply's distance of
        // 42 is shown as "42 m".
        app.locationTracker.setLocation(fix);
        RecordedRequest poll = takeRequest();
        assertEquals("PUT /games/g7/distance", line(poll));
        assertTrue(poll.getBody().readUtf8().contains("\"latitude\":52.25"));
        await(() -> shows(activity, "42 m"));

        enqueue(200, status("done", 3));
        app.locationTracker.setLocation(fix);
        await(() -> shows(activity, "Look around!\nCan you see me?"));
        // Once the game is done the tracker leaves mode 2, and a further fix sends no poll, so the
        // count stays at the two polls.
        assertNotEquals(2, app.locationTracker.getMode());
        app.locationTracker.setLocation(fix);
        assertEquals(2, calls.get());
        swipeUp(activity);
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aCancelledGameEndsAndAPendingOneHasLostTheOtherPlayer() throws Exception {
        GameActivity cancelled = startGame(630000);
        // A cancel status shows the canceled text. A second screen then gets a pending status and
        // shows the lost-connectivity dialog.
        enqueue(200, status("cancel", 0));
        app.locationTracker.setLocation(fix);
        await(() -> shows(cancelled, "The game was canceled\nIt's not you, it's karma!"));

        GameActivity pending = startGame(630000);
        enqueue(200, status("pending", 0));
        app.locationTracker.setLocation(fix);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog, pending.getString(R.string.other_player_lost_connectivity_dialog_message)));
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(pending).getComponent().getClassName());
        // Two calls in all: one poll for each screen.
        assertEquals(2, calls.get());
    }

    @Test
    public void confirmedCancelSendsItAndOpensTheCancelForm() throws Exception {
        GameActivity activity = startGame(5000);
        activity.onBackPressed();
        // The first back press is declined with the negative button, which leaves the game
        // running.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog, activity.getString(R.string.cancel_game_dialog_message)));
        enqueue(200, "{\"success\":true}");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("PUT /games/g7/cancel", line(takeRequest()));
        assertForm(activity, "cancel");
        // the countdown was stopped: no time-out follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, calls.get());
    }

    @Test
    public void runningOutOfTimeOpensTheTimedOutForm() throws Exception {
        GameActivity activity = startGame(5000);
        // The timedOut request fails with 500, yet the timedOut form still opens.
        enqueue(500, "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("PUT /games/g7/timedOut", line(takeRequest()));
        assertForm(activity, "timedOut");
    }

    @Test
    public void aClosedGameScreenLeavesNoCountdownOrReceiverBehind() throws Exception {
        GameActivity activity = startGame(5000);
        game.pause().stop().destroy();
        // After destroy, a CANCEL broadcast no longer reaches the screen, and 10 s, past the 5 s
        // game time, brings no timedOut request.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.dalrador.imerando.CANCEL"));
        assertFalse(shows(activity, "The game was canceled\nIt's not you, it's karma!"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, calls.get());
        // output that arrives once the screen is gone is dropped
        GameViewUpdater output = new GameViewUpdater();
        output.updateOtherLocation(52.26, 4.5);
        output.showNoInternet();
        output.showConnectivityLost();
    }

    @Test
    public void theOvalLayoutCanBeBuiltInCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both the one-argument and the attribute-set constructors build the layout. The styled
        // one's footer text view holds what setFooterMainText set.
        new HeaderFooterLayout(activity).setHeaderText("Plain");
        HeaderFooterLayout styled = new HeaderFooterLayout(activity, null, 0);
        styled.setFooterMainText("Styled");
        assertEquals("Styled", styled.footerMainText.getText().toString());
    }

    @Test
    public void aFixAfterTenNetworkFailuresShowsTheNoInternetDialog() throws Exception {
        GameActivity activity = startGame(600000);
        // With the server down, every poll fails.
        server.shutdown();
        int fixes = 0;
        // The loop stops as soon as a dialog exists or after 30 tries; because of the
        // post-increment in the condition, giving up would leave fixes at 31. The sleep gives the
        // failing request real time to finish, and the idle delivers its result.
        while (ShadowDialog.getLatestDialog() == null && fixes++ < 30) {
            app.locationTracker.setLocation(fix);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Eleven fixes were sent before the dialog showed, so the first ten failures pass without
        // it.
        assertEquals(11, fixes);
        assertTrue(shows(ShadowDialog.getLatestDialog(), activity.getString(R.string.no_internet_dialog_message)));
        // Showing the no-internet dialog also takes the tracker out of mode 2.
        assertNotEquals(2, app.locationTracker.getMode());
    }
}
