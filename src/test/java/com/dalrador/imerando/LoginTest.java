/*
 * Tests sign-in against scripted backend answers. One test checks the login request's body and
 * sealed token, and the screen and stored session that follow a success. Others check what follows
 * for an unknown adult, an under-age user, missing permissions, failed requests and redirect
 * reasons. A last test checks the age, gender and profile-album rules without any screen.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrador.imerando.ui.login.LoginActivity;
import com.dalrador.imerando.ui.login.LoginInteractorImpl;
import com.dalrador.imerando.ui.profile.ProfileActivity;
import com.dalrador.imerando.ui.suggestions.SuggestionsActivity;
import com.dalrador.imerando.utils.PersonUtils;
import com.dalrador.imerando.utils.sealing.Base64HelperImpl;
import com.dalrador.imerando.utils.sealing.SealHelperImpl;
import com.dalrador.imerando.utils.session.FacebookProfile;
import com.facebook.AccessToken;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends FacebookLoginSupport {

    @Test
    public void knownUserReachesSuggestionsWithProfileStored() throws Exception {
        enqueue(200, "{\"success\":true,\"payload\":{\"fbId\":\"100000000000101\",\"name\":\"Liam\",\"loginToken\":\"t1\"}}");
        LoginActivity login = signIn(null);
        RecordedRequest request = takeRequest();
        assertEquals("POST /users/login", request.getMethod() + " " + request.getPath());
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("100000000000101", body.get("fbId").getAsString());
        String token = AccessToken.getCurrentAccessToken().getToken();
        // The fbToken sent is not the plain access token, but opening it with SealHelperImpl under
        // the user's fbId must give that token back.
        String sealed = body.get("fbToken").getAsString();
        assertNotEquals(token, sealed);
        assertEquals(token, new SealHelperImpl(new Base64HelperImpl()).open("100000000000101", sealed));
        assertEquals(SuggestionsActivity.class.getName(), started(awaitStarted(login)));
        // The stored name and login token are the ones from the response payload.
        assertEquals("Liam", app.profileStore.getUserProfile().getName());
        assertEquals("t1", app.profileStore.getLoginToken());
    }

    @Test
    public void unknownAdultOpensProfileSetup() throws Exception {
        // With a 401 login answer, this user is expected to reach profile setup in mode 0, marked
        // as a first login, with its three photo ids in that order.
        enqueue(401, "{}");
        Intent next = awaitStarted(signIn("100000000000202"));
        assertEquals(ProfileActivity.class.getName(), started(next));
        assertEquals(0, next.getIntExtra("mode", -1));
        assertTrue(app.profileStore.isFirstLogin());
        assertEquals(Arrays.asList("300000000000211", "300000000000212", "300000000000213"),
                app.profileStore.getFacebookProfile().photoIds);
    }

    @Test
    public void underAgeUserIsTurnedAway() throws Exception {
        // The same 401 answer for this user is expected to end in the under-18 dialog with no
        // stored session.
        enqueue(401, "{}");
        signIn("100000000000303");
        awaitDialog("You cannot sign into Lumora if you're under 18");
        assertFalse(app.profileStore.isLoggedIn());
    }

    @Test
    public void loginErrorsAreExplained() throws Exception {
        signIn("100000000000606");
        awaitDialog("In order to use this service you are required to provide the following Facebook permissions: photos");
        // This is checked before anything is queued, and expects the missing permission to stop
        // sign-in before any backend request.
        assertEquals(0, server.getRequestCount());
        enqueue(503, "{}");
        signIn(null);
        awaitDialog("We could not log you in. Please try again!");
        // The 404 gives the same message as the 503 before it, so waiting for that text would pass
        // at once. The number of shown dialogs is noted so the wait can be for a new dialog
        // instead.
        int shown = ShadowDialog.getShownDialogs().size();
        enqueue(404, "{}");
        LoginActivity login = signIn(null);
        await(() -> ShadowDialog.getShownDialogs().size() > shown);
        assertEquals("We could not log you in. Please try again!", dialogMessage());
        // a denied permission that the app never asked for adds no name
        ((LoginInteractorImpl) login.interactor).presenter.onPermissionsMissing(Collections.singleton("email"));
        // The message keeps its fixed text and ends right after the colon and space.
        assertEquals("In order to use this service you are required to provide the following Facebook permissions: ",
                dialogMessage());
        // Indexed by reason minus one: reason 1 expects the gender validation text and reason 4
        // the unauthorized one.
        int[] messages = {R.string.redirect_gender_validation, R.string.redirect_fb_app_permissions_changed,
                R.string.redirect_new_version, R.string.redirect_unauthorized};
        for (int reason = 1; reason <= 4; reason++) {
            start(LoginActivity.class, new Intent().putExtra("reason", reason));
            assertEquals(app.getString(messages[reason - 1]), dialogMessage());
        }
    }

    @Test
    public void ageGenderAndProfileAlbumRules() {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -20);
        // A birth date exactly 20 years back gives 20. One day later, with the birthday still to
        // come tomorrow, it gives 19.
        assertEquals(20, PersonUtils.getAge(format.format(day.getTime())));
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(19, PersonUtils.getAge(format.format(day.getTime())));
        // Male and female are accepted in any case; anything else, null included, is rejected.
        assertTrue(PersonUtils.isValidGender("Male") && PersonUtils.isValidGender("FEMALE"));
        assertFalse(PersonUtils.isValidGender("other") || PersonUtils.isValidGender(null));

        String me = "{\"id\":\"1\",\"first_name\":\"A\",\"albums\":{\"data\":[{\"id\":\"a1\",\"name\":\"Cover Photos\"},"
                + "{\"id\":\"a2\",\"name\":\"Profile Pictures\"},{\"id\":\"a3\",\"name\":\"Profile Pictures\"}]}}";
        // With two albums named Profile Pictures, the first one, a2, is taken. The lowercase name
        // matches nothing, so the match is case-sensitive, and a profile without albums gives
        // null.
        assertEquals("a2", profile(me).profileAlbumId);
        assertNull(profile(me.replace("Profile Pictures", "profile pictures")).profileAlbumId);
        assertNull(profile("{\"id\":\"1\",\"first_name\":\"A\"}").profileAlbumId);
    }

    private static FacebookProfile profile(String json) {
        return new GsonBuilder().registerTypeAdapter(FacebookProfile.class, new FacebookProfile.FacebookProfileDeserializer())
                .create().fromJson(json, FacebookProfile.class);
    }

    private static void awaitDialog(String message) throws Exception {
        // dialogMessage is null until a dialog has shown, so the condition stays false until the
        // latest dialog reads exactly this message.
        await(() -> message.equals(dialogMessage()));
    }
}
