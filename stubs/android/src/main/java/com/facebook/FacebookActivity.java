// Stand-in for the Facebook SDK (sign-in service that can't be had here): the sign-in screen.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Signs in, without asking, the user named by -Dfacebook.user (a user id; default: the first
 * user), grants the requested permissions that user does not decline, and finishes with
 * RESULT_OK; RESULT_CANCELED when no user matches. The EXTRA_* keys are the stand-in's own.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.PERMISSIONS";
    public static final String EXTRA_TOKEN = "com.facebook.stand_in.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stand_in.USER_ID";
    public static final String EXTRA_APPLICATION_ID = "com.facebook.stand_in.APPLICATION_ID";
    public static final String EXTRA_GRANTED = "com.facebook.stand_in.GRANTED";
    public static final String EXTRA_DECLINED = "com.facebook.stand_in.DECLINED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        setContentView(text);
        JSONObject user = FacebookSdk.userById(System.getProperty("facebook.user"));
        if (user == null) {
            text.setText("No such Facebook user");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        text.setText("Signing in as " + user.optString("first_name"));
        List<String> requested = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        JSONArray declinedByUser = user.optJSONArray("declined");
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> declined = new ArrayList<>();
        for (int i = 0; requested != null && i < requested.size(); i++) {
            String permission = requested.get(i);
            boolean declines = false;
            // Unlike the SDK, nobody chooses: a permission is declined only when the user's
            // "declined" array lists it, and without that array every requested permission is
            // granted.
            for (int d = 0; declinedByUser != null && d < declinedByUser.length(); d++) {
                declines |= permission.equals(declinedByUser.optString(d));
            }
            (declines ? declined : granted).add(permission);
        }
        Intent result = new Intent()
                .putExtra(EXTRA_TOKEN, user.optString("token"))
                .putExtra(EXTRA_USER_ID, user.optString("id"))
                .putExtra(EXTRA_APPLICATION_ID, FacebookSdk.APPLICATION_ID)
                .putStringArrayListExtra(EXTRA_GRANTED, granted)
                .putStringArrayListExtra(EXTRA_DECLINED, declined);
        setResult(RESULT_OK, result);
        finish();
    }
}
