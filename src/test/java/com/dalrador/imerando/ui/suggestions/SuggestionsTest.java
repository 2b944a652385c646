/*
 * Robolectric tests of the suggestions screen against the mock server. Starting the screen sends
 * GET /suggestions/?count=10 and shows the listed users one at a time, with the current user's
 * photos as marbles. Swiping up moves to the next user and fetches again when the list is used up.
 * A like or report goes out as a PUT whose JSON body names the shown user's fbId, and a like
 * answered with a game opens DecisionActivity. Each reply is enqueued before the action that
 * consumes it, since MockWebServer answers in queue order.
 */
package com.dalrador.imerando.ui.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ScreenTestSupport;
import com.dalrador.imerando.ui.decision.DecisionActivity;
import com.dalrador.imerando.utils.location.Venue;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SuggestionsTest extends ScreenTestSupport {

    /**
     * Builds one suggestion entry whose fbToken must open under fbId; a plain string is dropped,
     * as the first test shows. Photos always lists the given photo first and a second shared one,
     * which is why each user has two marbles.
     */
    private static String user(String fbId, String sealedToken, String name, String photo) {
        return "{\"fbId\":\"" + fbId + "\",\"fbToken\":\"" + sealedToken + "\",\"displayName\":\"" + name
                + "\",\"photos\":[\"" + photo + "\",\"300000000000212\"]}";
    }

    /**
     * Extra entries go between Maya and Sara and are joined with no separator, so each must start
     * with its own comma: passing "," + user(...) yields [Maya,Broken,Sara]. Maya is awaited on
     * screen before the request is taken, so that request must be the initial fetch.
     */
    private SuggestionsActivity startWithMayaAndSara(String... more) throws Exception {
        enqueue(200, "{\"success\":true,\"payload\":{\"suggestions\":[" + user(MAYA, sealed(MAYA, MAYA_TOKEN), "Maya", "300000000000211")
                + String.join("", more) + "," + user(SARA, sealed(SARA, SARA_TOKEN), "Sara", "300000000000511") + "]}}");
        SuggestionsActivity activity = start(SuggestionsActivity.class, new Intent());
        await(() -> shows(activity, "Maya"));
        RecordedRequest request = takeRequest();
        assertEquals("GET /suggestions/?count=10", line(request));
        return activity;
    }

    /**
     * Reading the body drains the recorded Buffer, so it is read once and every part is checked
     * against that copy. The body is the failure message, so a miss shows what was sent.
     */
    private static RecordedRequest assertSent(RecordedRequest request, String line, String... parts) {
        assertEquals(line, line(request));
        String body = request.getBody().readUtf8();
        for (String part : parts) assertTrue(body, body.contains(part));
        return request;
    }

    @Test
    public void browseShowsEachSuggestionWithItsPicturesThenNone() throws Exception {
        // a suggestion whose token does not open is dropped
        SuggestionsActivity activity = startWithMayaAndSara("," + user(SARA, "not sealed", "Broken", "300000000000511"));
        // Maya shows her first photo as the leading marble, and the count of two matches the two
        // photos per entry.
        await(() -> picture("300000000000211").equals(activity.getMarbles().get(0).photoUrl));
        assertEquals(2, activity.getMarbles().size());

        swipeUp(activity);
        // One swipe lands on Sara, so the unreadable entry in between was skipped.
        await(() -> shows(activity, "Sara") && picture("300000000000511").equals(activity.getMarbles().get(0).photoUrl));
        // The list is used up after Sara, so the next swipe fetches again. This empty reply must
        // be queued before that swipe, and it leads to the no-suggestions text and no marbles.
        enqueue(200, "{\"success\":true,\"payload\":{\"suggestions\":[]}}");
        swipeUp(activity);
        await(() -> shows(activity, activity.getString(R.string.no_suggestions)));
        assertEquals("/suggestions/?count=10", takeRequest().getPath());
        assertEquals(0, activity.getMarbles().size());
    }

    @Test
    public void longPressLikesAndAMatchOpensTheDecision() throws Exception {
        SuggestionsActivity activity = startWithMayaAndSara();
        enqueue(200, "{\"success\":true}");
        touch(activity.findViewById(R.id.circular_image_view), true);
        assertSent(takeRequest(), "PUT /suggestions/like", "\"fbId\":\"" + MAYA + "\"");
        // A reply without a gameId is a plain like: the overlay appears and the screen stays.
        await(() -> activity.findViewById(R.id.overlay_image_view).getVisibility() == View.VISIBLE);

        swipeUp(activity);
        await(() -> shows(activity, "Sara"));
        String token = sealed(SARA, SARA_TOKEN);
        // A reply carrying a gameId counts as a match.
        enqueue(200, "{\"success\":true,\"payload\":{\"gameId\":\"g7\",\"defaultPhoto\":\"300000000000511\",\"fbToken\":\"" + token + "\"}}");
        touch(activity.findViewById(R.id.circular_image_view), true);
        assertSent(takeRequest(), "PUT /suggestions/like", "\"fbId\":\"" + SARA + "\"");
        await(() -> shows(activity, "It's a match"));
        assertEquals(DecisionActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The match reaches DecisionActivity through app.searchResult.venue, whose id, name,
        // address and phone hold the game id, the default photo, Sara's fbId and her sealed token,
        // in that order.
        Venue venue = app.searchResult.venue;
        assertEquals("g7 300000000000511 " + SARA + " " + token,
                venue.getId() + " " + venue.getName() + " " + venue.getAddress() + " " + venue.getPhone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportSendsTheChosenReasonAndShowsTheNext() throws Exception {
        SuggestionsActivity activity = startWithMayaAndSara();
        touch(footer(activity), true);
        // Touching the footer opens the reasons dialog, and its list is taken from the latest
        // dialog Robolectric recorded.
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        enqueue(200, "{\"success\":true}");
        reasons.performItemClick(null, 1, 1);
        // The body carries the reason's display text at that position, not its index.
        String reason = activity.getResources().getStringArray(R.array.report_reasons)[1];
        assertSent(takeRequest(), "PUT /suggestions/report", "\"fbId\":\"" + MAYA + "\"", "\"reason\":\"" + reason + "\"");
        await(() -> shows(activity, "Sara"));
    }

    @Test
    public void errorsAreShownAndLeaveTheSuggestionInPlace() throws Exception {
        SuggestionsActivity activity = startWithMayaAndSara();
        // The error text of a 500 reply is shown in a dialog and the overlay stays hidden, so a
        // failed like does not count.
        enqueue(500, "{\"error\":\"Try later\"}");
        touch(activity.findViewById(R.id.circular_image_view), true);
        await(() -> ShadowDialog.getLatestDialog() != null && shows(ShadowDialog.getLatestDialog(), "Try later"));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.overlay_image_view).getVisibility());
        // The old dialog is dismissed so that the isShowing check below can only pass for a new
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        // With the server down, the first swipe still reaches Sara from the list already held. The
        // second needs a fetch that fails, so the connection message appears and Sara stays on
        // screen.
        server.shutdown();
        swipeUp(activity);
        swipeUp(activity);
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog(), "Please check your internet connection."));
        assertTrue(shows(activity, "Sara"));
    }
}
