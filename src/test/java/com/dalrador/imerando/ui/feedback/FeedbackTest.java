/*
 * Robolectric tests for FeedbackActivity. send fills the text box and rating bar and taps submit,
 * and awaitMessage waits for the dialog whose message matches a string resource. The tests check
 * that valid feedback goes out as PUT /users/feedback and is thanked before the suggestions screen
 * opens. They also check that texts refused on the device never reach the server, and that each
 * server or connection failure shows its own message while the screen stays open.
 */
package com.dalrador.imerando.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.imerando.AppTestSupport;
import com.dalrador.imerando.R;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackTest extends AppTestSupport {

    private FeedbackActivity screen;

    private void send(String text, int rating) {
        ((EditText) screen.findViewById(R.id.user_input_edit_text)).setText(text);
        ((AppCompatRatingBar) screen.findViewById(R.id.rating_bar)).setRating(rating);
        screen.findViewById(R.id.submit_button).performClick();
    }

    private AlertDialog awaitMessage(int id) throws Exception {
        final String expected = screen.getString(id);
        // The latest dialog can be one that was already dismissed, so the wait also requires that
        // it is showing and that its message text matches.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && expected.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sentFeedbackIsThanked() throws Exception {
        screen = start(FeedbackActivity.class, null);
        enqueue(200, "{\"success\":true}");
        send("Great app", 4);
        RecordedRequest request = takeRequest();
        assertEquals("PUT /users/feedback", request.getMethod() + " " + request.getPath());
        assertEquals("{\"text\":\"Great app\",\"rating\":4}", request.getBody().readUtf8());
        awaitMessage(R.string.feedback_thank_you).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the start of the next screen, posted after the click, take place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SuggestionsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedTextsAndFailuresShowTheirMessages() throws Exception {
        screen = start(FeedbackActivity.class, null);
        // An empty text and " a " are both refused before any request, as the request count of 0
        // confirms.
        send("", 3);
        awaitMessage(R.string.feedback_empty_text).dismiss();
        send(" a ", 3);
        awaitMessage(R.string.feedback_text_too_short).dismiss();
        assertEquals(0, server.getRequestCount());

        enqueue(500, "{}");
        // A rating of 0 leaves rating out of the body.
        send("No stars", 0);
        assertEquals("{\"text\":\"No stars\"}", takeRequest().getBody().readUtf8());
        awaitMessage(R.string.feedback_server_error).dismiss();
        // A reply with success false and a 204 with an empty body are handled like the 500.
        enqueue(200, "{\"success\":false}");
        send("Again", 2);
        awaitMessage(R.string.feedback_server_error).dismiss();
        enqueue(204, "");
        send("No body", 2);
        awaitMessage(R.string.feedback_server_error).dismiss();
        // With the server shut down the request cannot connect, and the connection message shows
        // instead.
        server.shutdown();
        send("Offline", 2);
        awaitMessage(R.string.feedback_connection_error);
        assertTrue(!screen.isFinishing());
    }
}
