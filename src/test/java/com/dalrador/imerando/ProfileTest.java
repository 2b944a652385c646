/*
 * Drives the profile screen under Robolectric through sign-up and edit. Each test queues server
 * responses, opens ProfileActivity and works the photo carousel with synthetic taps, flings and
 * long presses. It then reads the JSON that the Done button sends and the activity started next.
 * editScreen prepares a logged-in session with cached 1x1 pictures, so the edit tests need only
 * the GET /users/edit answer. tap, longPress and fling idle the main looper after dispatching, so
 * the screen's posted work has run before the next assertion. Requests come back from the mock
 * server in the order they were made, so each takeRequest pairs with the call made after the
 * matching enqueue.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrador.imerando.auth.NameValue;
import com.dalrador.imerando.ui.model.Suggestion;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.ui.tutorial.TutorialActivity;
import com.dalrador.imerando.utils.PersonUtils;
import com.dalrador.imerando.utils.sealing.Base64HelperImpl;
import com.dalrador.imerando.utils.sealing.SealHelperImpl;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.dalrador.imerando.utils.session.UserProfile;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends FacebookLoginSupport {

    /**
     * A JSON member, not an object. It is spliced into response payloads as is and compared
     * against "\"filter\":" plus the sent filter, so both sides must keep this exact key order and
     * spacing.
     */
    private static final String FILTER = "\"filter\":{\"minAge\":25,\"maxAge\":40,\"sex\":\"male\"}";

    @Test
    public void setupRegistersChosenPhotos() throws Exception {
        // The queued 401 answers the sign-in request, after which this flow lands on the
        // registration screen. The takeRequest below consumes that request, so the next one read
        // is the registration.
        enqueue(401, "{}");
        ProfileActivity profile = start(ProfileActivity.class, awaitStarted(signIn(null)));
        takeRequest();
        await(() -> profile.findViewById(R.id.circular_image_view) != null);
        assertEquals("Liam", text(profile, R.id.first_name_textview));
        // Computing the expected age with PersonUtils keeps the assertion true whatever the
        // current date.
        assertEquals(String.valueOf(PersonUtils.getAge("04/12/1990")), text(profile, R.id.age_textview));
        // Three dots, one per photo in the carousel; the gestures below only reach the first two.
        assertEquals(3, ((ViewGroup) profile.findViewById(R.id.dots_linear_layout)).getChildCount());
        await(() -> pictures.contains("/pictures/300000000000111"));

        // Done with nothing selected must only warn; apiRequest(200) yielding null shows no
        // registration went out.
        profile.findViewById(R.id.done_text_view).performClick();
        assertEquals("Please select a few profile pictures by tapping on them", ShadowToast.getTextOfLatestToast());
        assertNull(apiRequest(200));

        View marble = profile.findViewById(R.id.circular_image_view);
        // Trace: the tap selects the first photo (111) and the leftward fling moves to 112. The
        // long press then both selects 112 and makes it the default, which is exactly what the
        // body below carries.
        tap(marble);
        fling(marble, 300, 100);
        longPress(marble);
        enqueue(200, "{\"success\":true,\"payload\":{\"token\":\"t9\"}}");
        profile.findViewById(R.id.done_text_view).performClick();
        RecordedRequest request = takeRequest();
        assertEquals("POST /users/registration", request.getMethod() + " " + request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        // The token goes out sealed; opening it with the user's id must give back the current
        // access token.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), new SealHelperImpl(new Base64HelperImpl())
                .open("100000000000101", body.get("fbToken").getAsString()));
        assertEquals("[\"300000000000111\",\"300000000000112\"]", body.get("photos").toString());
        assertEquals("300000000000112", body.get("defaultPhoto").getAsString());
        // No filter was touched on this screen, so this pins the default sent at registration:
        // ages 18 to 99, female.
        assertEquals("{\"minAge\":18,\"maxAge\":99,\"sex\":\"female\"}", body.get("filter").toString());
        assertEquals(TutorialActivity.class.getName(), started(awaitStarted(profile)));
        // The token from the registration response is what the session keeps afterward.
        assertEquals("t9", app.profileStore.getLoginToken());
    }

    @Test
    public void aFacebookProfileWithoutProfilePicturesFailsToLoad() throws Exception {
        // This id/token pair is the one ScreenTestSupport calls SARA. Per the test name, this
        // profile has no profile pictures, so loading ends in the error dialog instead of the
        // carousel.
        AccessToken.setCurrentAccessToken(new AccessToken("EAEx5E8gOrDElmDBBSnxWwHxoRoBQhbHzE6BgC1gD4KVDMZF",
                "4815162342000", "100000000000505", null, null, null, null, null));
        start(ProfileActivity.class, new Intent().putExtra("mode", 0));
        await(() -> "There was a problem loading your profile".equals(dialogMessage()));
    }

    @Test
    public void editAppliesAndSavesSettings() throws Exception {
        // A successful login answer lets signIn through. The takeRequest below consumes it, so the
        // next request read is the edit fetch.
        enqueue(200, "{\"success\":true,\"payload\":{\"fbId\":\"100000000000101\",\"name\":\"Liam\",\"sex\":\"male\","
                + "\"loginToken\":\"t1\",\"filter\":{\"minAge\":18,\"maxAge\":99,\"sex\":\"female\"}}}");
        awaitStarted(signIn(null));
        takeRequest();
        // The saved settings the edit screen loads: photos 112 and 113 with 113 as default, plus
        // the 25-40 male filter.
        enqueue(200, "{\"payload\":{\"photos\":[\"300000000000112\",\"300000000000113\"],"
                + "\"defaultPhoto\":\"300000000000113\"," + FILTER + "}}");
        ProfileActivity profile = start(ProfileActivity.class, new Intent().putExtra("mode", 1));
        await(() -> profile.findViewById(R.id.circular_image_view) != null);
        RecordedRequest fetch = takeRequest();
        assertEquals("GET /users/edit", fetch.getMethod() + " " + fetch.getPath());
        // The loaded filter drives the controls: male is checked and the range text reads 25-40.
        assertTrue(((RadioButton) profile.findViewById(R.id.male_button)).isChecked());
        assertEquals("Age range (25-40)", text(profile, R.id.range_text_view));
        // Saved photos come first with the default leading (113, then 112), followed by the
        // unsaved 111.
        assertEquals("[300000000000113, 300000000000112, 300000000000111]", titles(profile.getMarbles()));

        // Done with nothing changed must resend exactly what was loaded, as a PUT, and move on to
        // suggestions.
        enqueue(200, "{\"success\":true}");
        profile.findViewById(R.id.done_text_view).performClick();
        RecordedRequest request = takeRequest();
        assertEquals("PUT /users/edit", request.getMethod() + " " + request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("[\"300000000000113\",\"300000000000112\"]", body.get("photos").toString());
        assertEquals("300000000000113", body.get("defaultPhoto").getAsString());
        assertEquals(FILTER, "\"filter\":" + body.get("filter"));
        assertEquals(SuggestionsActivity.class.getName(), started(awaitStarted(profile)));
    }

    @Test
    public void selectionLimitCountsSavedPhotosAndLongPressMovesTheDefault() throws Exception {
        // With A, B and C saved, the carousel reads C, B, A, D, E, F, the same ordering that
        // savedPhotosAndDefaultComeFirst checks.
        ProfileActivity profile = editScreen("{\"photos\":[\"A\",\"B\",\"C\"]," + FILTER + "}", "A", "B", "C", "D", "E", "F");
        View marble = profile.findViewById(R.id.circular_image_view);
        // Three forward flings from C land on D. With A, B and C already counted, selecting D and
        // E makes five, so the tap on F is refused with the limit toast.
        for (int i = 0; i < 3; i++) fling(marble, 300, 100);
        tap(marble);
        fling(marble, 300, 100);
        tap(marble);
        fling(marble, 300, 100);
        tap(marble);
        assertEquals("Selection limit reached", ShadowToast.getTextOfLatestToast());
        // A long press on unselected F at the limit is refused as well, which raises the toast
        // count to two.
        longPress(marble);
        assertEquals(2, ShadowToast.shownToastCount());
        // Backward flings (100 to 300) step to E, then to D. Each long press makes the photo under
        // it the default, so D, pressed last, wins.
        fling(marble, 100, 300);
        longPress(marble);
        fling(marble, 100, 300);
        longPress(marble);
        enqueue(200, "{\"success\":true}");
        profile.findViewById(R.id.done_text_view).performClick();
        JsonObject body = JsonParser.parseString(takeRequest().getBody().readUtf8()).getAsJsonObject();
        // Photos go out in carousel order: the saved ones first, then the new picks.
        assertEquals("[\"C\",\"B\",\"A\",\"D\",\"E\"]", body.get("photos").toString());
        assertEquals("D", body.get("defaultPhoto").getAsString());
    }

    @Test
    public void savedPhotosAndDefaultComeFirst() throws Exception {
        ProfileActivity profile = editScreen("{\"photos\":[\"B\",\"D\"],\"defaultPhoto\":\"C\"," + FILTER + "}",
                "A", "B", "C", "D");
        // The default C is not among the saved photos but still goes ahead of A. The expected D,
        // C, B, A puts every saved or default photo in front of the unsaved ones.
        assertEquals("[D, C, B, A]", titles(profile.getMarbles()));
    }

    /** The edit screen of a logged-in user whose Facebook photos (pictures cached) are already stored. */
    private ProfileActivity editScreen(String details, String... photoIds) throws Exception {
        // A stored profile with login token t1 and FILTER, plus a Facebook profile and photo list,
        // puts the session in the state a finished sign-in leaves.
        app.profileStore.login(new Gson().fromJson("{\"fbId\":\"1\",\"loginToken\":\"t1\"," + FILTER + "}", UserProfile.class));
        FacebookProfile facebook = new FacebookProfile();
        facebook.firstName = "Liam";
        facebook.gender = "male";
        app.profileStore.setFacebookProfile(facebook);
        List<NameValue> photos = new ArrayList<>();
        for (String id : photoIds) {
            photos.add(new NameValue(id, null));
            // Caching a 1x1 bitmap per id gives the screen every picture without any picture
            // responses being queued.
            app.profilePicCache.savePicture(id, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }
        app.profileStore.setFacebookPhotos(photos);
        // details is the payload of the GET /users/edit answer. The takeRequest once the screen is
        // up consumes that fetch, so callers start with no pending request.
        enqueue(200, "{\"payload\":" + details + "}");
        ProfileActivity profile = start(ProfileActivity.class, new Intent().putExtra("mode", 1));
        await(() -> profile.findViewById(R.id.circular_image_view) != null);
        takeRequest();
        return profile;
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static String titles(List<Suggestion> marbles) {
        List<String> titles = new ArrayList<>();
        // Only photo ids are compared, giving a string such as [D, C, B, A].
        for (Suggestion marble : marbles) titles.add(marble.photoId);
        return titles.toString();
    }

    /**
     * Down and up at one point, 50 ms apart, make a click without movement. The one-second idle
     * runs whatever the screen posted before the caller asserts.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The one-second idle between down and up passes the platform's default long-press timeout, so
     * the screen sees a hold rather than a tap. The up event carries the advanced clock.
     */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 200, 200, 0));
    }

    /**
     * Down, one move at the midpoint and up within 20 ms make a fast horizontal swipe at y 200.
     * Here 300 to 100 steps forward through the carousel and 100 to 300 steps back.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
