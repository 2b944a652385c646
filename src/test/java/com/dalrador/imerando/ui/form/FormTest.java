/*
 * Robolectric tests for FormActivity opened with TYPE cancel. It loads the form's answers with GET
 * /forms/cancel, shows them as radio buttons, and posts the chosen answer to the same path before
 * finishing with RESULT_OK. A form that fails to load, through an error reply or a lost
 * connection, finishes the screen.
 */
package com.dalrador.imerando.ui.form;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioGroup;

import com.dalrador.imerando.R;
import com.dalrador.imerando.ScreenTestSupport;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class FormTest extends ScreenTestSupport {

    private FormActivity startForm() {
        return start(FormActivity.class, new Intent(app, FormActivity.class).putExtra("TYPE", "cancel"));
    }

    @Test
    public void theChosenAnswerIsPostedToItsForm() throws Exception {
        enqueue(200, "{\"success\":true,\"payload\":{\"form\":[{\"id\":\"1\",\"text\":\"Too far\"},{\"id\":\"2\",\"text\":\"Changed my mind\"}]}}");
        FormActivity activity = startForm();
        await(() -> ((RadioGroup) activity.findViewById(R.id.form_items_group)).getChildCount() == 2 && shows(activity, "Too far"));
        assertEquals("GET /forms/cancel", line(takeRequest()));
        // Tapping send before any answer is chosen sends nothing. The next request taken is the
        // post, and the call count ends at 2, the load and the post.
        activity.findViewById(R.id.form_send_button).performClick();
        find(activity.getWindow().getDecorView(), "Changed my mind").performClick();
        enqueue(200, "{\"success\":true}");
        activity.findViewById(R.id.form_send_button).performClick();
        RecordedRequest sent = takeRequest();
        assertEquals("POST /forms/cancel {\"type\":\"cancel\",\"id\":\"2\",\"text\":\"Changed my mind\"}", line(sent) + " " + sent.getBody().readUtf8());
        await(() -> activity.isFinishing());
        assertEquals(2, calls.get());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aFormThatCannotBeLoadedFinishes() throws Exception {
        enqueue(404, "{}");
        FormActivity notFound = startForm();
        await(() -> notFound.isFinishing());
        // With the server down, loading fails to connect, and the screen still finishes, with
        // RESULT_CANCELED.
        server.shutdown();
        FormActivity offline = startForm();
        await(() -> offline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
    }
}
