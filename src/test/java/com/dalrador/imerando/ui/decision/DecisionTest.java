/*
 * Robolectric tests for DecisionActivity, the screen where the user accepts, postpones or waits on
 * a game for the venue set up before each test. Taps, swipes and dialog buttons drive the screen.
 * Each server reply is queued with enqueue before the action that sends its request, and await
 * polls until the screen's asynchronous work shows its result. The tests check the request line
 * and body, which screen opens next, and which services are started. They use a LocationService
 * whose binder is registered with the shadow application, so binding from the screen reaches it.
 */
package com.dalrador.imerando.ui.decision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ScreenTestSupport;
import com.dalrador.imerando.services.LocationService;
import com.dalrador.imerando.services.LocationUpdateService;
import com.dalrador.imerando.ui.form.FormActivity;
import com.dalrador.imerando.ui.game.GameActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.utils.location.Venue;

import java.time.Duration;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DecisionTest extends ScreenTestSupport {

    @Before
    public void matchWithMaya() {
        // The g7 given here is the id that appears in every /games/g7 request below.
        app.searchResult.venue = new Venue("g7", "300000000000211", MAYA, sealed(MAYA, MAYA_TOKEN));
    }

    /**
     * Kept so a test can pause, stop and destroy the screen it started.
     */
    private ActivityController<DecisionActivity> decision;

    private DecisionActivity startDecision() throws Exception {
        // setup takes the activity through create, start and resume. The wait ends only when the
        // image view exists, the first marble's photo URL matches the one built from the venue's
        // photo id, and "Play" is shown.
        decision = Robolectric.buildActivity(DecisionActivity.class, new Intent()).setup();
        DecisionActivity activity = decision.get();
        await(() -> activity.findViewById(R.id.circular_image_view) != null
                && picture("300000000000211").equals(activity.getMarbles().get(0).photoUrl) && shows(activity, "Play"));
        return activity;
    }

    private void bindLocationService(boolean gpsOn) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider's enabled flag is set before the service is created. Idling lets the
        // service's posted start-up work run, and the binder is then registered so that binding to
        // LocationService returns this instance.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), service.onBind(null));
    }

    /** The seconds that the countdown shows, or -1. */
    private static int seconds(View view) {
        // A TextView whose whole text is digits ends the search with that number. Otherwise
        // children are searched depth-first and the largest value wins, so a tree whose only digit
        // label reads "38" gives 38, and one with none gives -1.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches("\\d+")) return Integer.parseInt(((TextView) view).getText().toString());
        int found = -1;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = Math.max(found, seconds(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    private String startedServices() {
        // A short class name such as ".services.LocationService" is cut to "LocationService".
        // Repeated starts are collapsed, so each service is named once, in order of first start.
        return shadowOf(app).getAllStartedServices().stream().map(i -> i.getComponent().getShortClassName().replace(".services.", ""))
                .distinct().collect(Collectors.toList()).toString();
    }

    private static boolean busy(Activity activity) {
        // Only direct children of the content view are checked, so a ProgressBar nested deeper
        // would not count.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    @Test
    public void tapAcceptsAndAGameInProgressOpensTheGame() throws Exception {
        bindLocationService(true);
        DecisionActivity activity = startDecision();
        // With GPS on, both services are started; in the GPS-off test only LocationService is.
        assertEquals("[LocationService, LocationUpdateService]", startedServices());

        // An in_progress reply sends the user straight on to the game.
        enqueue(200, "{\"success\":true,\"game\":{\"gameId\":\"g7\",\"status\":\"in_progress\",\"time\":600000,\"distance\":120}}");
        touch(activity.findViewById(R.id.circular_image_view), false);
        RecordedRequest accept = takeRequest();
        assertEquals("PUT /games/g7/accept", line(accept));
        assertTrue(accept.getBody().readUtf8().contains("\"accept\":true"));
        await(() -> activity.isFinishing());
        assertEquals(GameActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The place handed on carries the game id as its name and the reply's time value, 600000,
        // in its latitude.
        assertEquals("g7", app.searchResult.place.getName());
        assertEquals(600000, app.searchResult.place.getLatitude(), 0);
    }

    @Test
    public void pendingCountsDownAndOffersToWaitMore() throws Exception {
        DecisionActivity activity = startDecision();
        // A pending reply with timer 40 starts a countdown, so a value above 35 shows that it
        // began near 40 and is running.
        enqueue(200, "{\"success\":true,\"game\":{\"gameId\":\"g7\",\"status\":\"pending\"},\"timer\":40}");
        touch(activity.findViewById(R.id.circular_image_view), false);
        assertEquals("PUT /games/g7/accept", line(takeRequest()));
        await(() -> seconds(activity.getWindow().getDecorView()) > 35 && shows(activity, activity.getString(R.string.waiting_for_player)));
        // Swiping up while waiting opens no dialog.
        swipeUp(activity);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // After 10 s of fake time the footer offers to wait more. Tapping it sends waitMore, and
        // the timer of 90 restarts the countdown above 85.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shows(activity, activity.getString(R.string.wait_more)));
        enqueue(200, "{\"success\":true,\"timer\":90}");
        touch(footer(activity), false);
        assertEquals("PUT /games/g7/waitMore", line(takeRequest()));
        await(() -> seconds(activity.getWindow().getDecorView()) > 85 && shows(activity, activity.getString(R.string.waiting_for_player)));
        // a closed screen's countdown opens nothing when it runs out
        decision.pause().stop().destroy();
        // 100 s covers the whole 90 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertNull(nextStarted(activity));
    }

    @Test
    public void swipeUpPostponesAfterConfirmingAndOpensTheRejectForm() throws Exception {
        DecisionActivity activity = startDecision();
        // The back-press dialog's negative button keeps the screen open, so the swipe that follows
        // still works.
        activity.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        swipeUp(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog, activity.getString(R.string.postpone_confirmation)));
        // The reject request fails with 500, yet the reject form still opens, and that one request
        // is the only one made.
        enqueue(500, "{}");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("PUT /games/g7/reject", line(takeRequest()));
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent form = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FormActivity.class.getName() + " reject", form.getComponent().getClassName() + " " + form.getStringExtra("TYPE"));
        assertEquals(1, calls.get());

        // A RESULT_OK from the form leads on to the suggestions screen.
        shadowOf(activity).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void failedAcceptAllowsAnotherTryAndAFinishPushEndsTheDecision() throws Exception {
        DecisionActivity activity = startDecision();
        enqueue(500, "{}");
        touch(activity.findViewById(R.id.circular_image_view), false);
        takeRequest();
        // Waiting until the progress bar is gone makes sure the screen takes a second tap after
        // the failed accept.
        await(() -> !busy(activity));
        // An expired game shows the sorry message instead of opening the game.
        enqueue(200, "{\"success\":true,\"game\":{\"gameId\":\"g7\",\"status\":\"expired\"}}");
        touch(activity.findViewById(R.id.circular_image_view), false);
        assertEquals("PUT /games/g7/accept", line(takeRequest()));
        await(() -> shows(activity, "Sorry") && shows(activity, activity.getString(R.string.reject_message)));

        // The broadcast is delivered synchronously, so its effect shows on the next line.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("com.dalrador.imerando.FINISH"));
        assertTrue(shows(activity, "Look around!\nCan you see me?"));
        swipeUp(activity);
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void locationSwitchedOffAsksToTurnItOnAndLeaves() throws Exception {
        // With GPS off, the screen asks to turn location on and the upload service is never
        // started.
        bindLocationService(false);
        DecisionActivity activity = startDecision();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog, activity.getString(R.string.turn_on_location)));
        assertEquals("[LocationService]", startedServices());
        // Confirming the dialog finishes the screen.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
