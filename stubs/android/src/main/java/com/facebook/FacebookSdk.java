// Stand-in for the Facebook SDK (sign-in service that can't be had here): initialisation and the made-up user data.
package com.facebook;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Initialisation entry point. Also loads the stand-in's users from facebook-users.json on the
 * class path; photo "picture" URLs are built at load time from -Dfacebook.pictures.base.
 */
public final class FacebookSdk {

    /**
     * Fixed here, whereas the SDK reads the application id from the app's manifest metadata.
     */
    static final String APPLICATION_ID = "4815162342000";
    private static final String DATA = "facebook-users.json";
    private static JSONArray users;

    private FacebookSdk() {}

    /** Notes initialisation: clears the current token and reloads the data on next use. */
    public static void sdkInitialize(Context context) {
        // The SDK instead loads the token cached by an earlier session, so after this call nobody
        // is signed in here even if someone was before.
        AccessToken.setCurrentAccessToken(null);
        synchronized (FacebookSdk.class) {
            users = null;
        }
    }

    static synchronized JSONArray users() {
        if (users != null) return users;
        String base = System.getProperty("facebook.pictures.base", "http://127.0.0.1:8731/");
        if (!base.endsWith("/")) base += "/";
        try (InputStream in = FacebookSdk.class.getClassLoader().getResourceAsStream(DATA)) {
            if (in == null) throw new IllegalStateException(DATA + " not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            JSONArray list = new JSONObject(out.toString("UTF-8")).getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                JSONArray albums = list.getJSONObject(i).optJSONArray("albums");
                for (int a = 0; albums != null && a < albums.length(); a++) {
                    JSONArray photos = albums.getJSONObject(a).getJSONArray("photos");
                    for (int p = 0; p < photos.length(); p++) {
                        JSONObject photo = photos.getJSONObject(p);
                        photo.put("picture", base + "pictures/" + photo.getString("id"));
                    }
                }
            }
            users = list;
            return users;
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + DATA, e);
        }
    }

    /** The user with this id, or, for a null or empty id, the first user; null if none. */
    static JSONObject userById(String id) {
        JSONArray list = users();
        if (id == null || id.isEmpty()) return list.optJSONObject(0);
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.optJSONObject(i).optString("id"))) return list.optJSONObject(i);
        }
        return null;
    }

    /** The user whose access token this is, or null. */
    static JSONObject userByToken(String token) {
        JSONArray list = users();
        for (int i = 0; token != null && i < list.length(); i++) {
            if (token.equals(list.optJSONObject(i).optString("token"))) return list.optJSONObject(i);
        }
        return null;
    }
}
