// Stand-in for the Facebook SDK (sign-in service that can't be had here): answers Graph requests from facebook-users.json.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths answered: "me" (the token's user, only the top-level names in the "fields" parameter),
 * "{albumId}/photos" and "{photoId}/picture" (owner's token only), "{userId}/picture" (no token
 * needed: the user's first photo). Leading slashes are ignored. Token problems give an
 * "OAuthException" error; unknown paths or ids a "GraphMethodException" error.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String[] ME_FIELDS = {"id", "first_name", "birthday", "gender", "albums"};

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Answers later on the main thread. */
    public void executeAsync() {
        // The reply is built on the main thread from local data, whereas the SDK sends the request
        // over HTTP off the main thread and only calls back on it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        try {
            String path = graphPath == null ? "" : graphPath;
            while (path.startsWith("/")) path = path.substring(1);
            String[] seg = path.split("/");
            String token = accessToken == null ? null : accessToken.getToken();
            JSONObject caller = FacebookSdk.userByToken(token);
            if (seg.length == 1 && seg[0].equals("me")) {
                return caller == null ? tokenError(token) : ok(me(caller));
            }
            if (seg.length != 2 || !(seg[1].equals("photos") || seg[1].equals("picture"))) {
                return error(2500, "GraphMethodException", "Unknown path components: /" + path);
            }
            JSONArray users = FacebookSdk.users();
            for (int u = 0; u < users.length(); u++) {
                JSONObject user = users.getJSONObject(u);
                JSONArray albums = user.optJSONArray("albums");
                if (seg[0].equals(user.getString("id")) && seg[1].equals("picture")) {
                    for (int a = 0; albums != null && a < albums.length(); a++) {
                        JSONArray photos = albums.getJSONObject(a).getJSONArray("photos");
                        if (photos.length() > 0) return ok(url(photos.getJSONObject(0)));
                    }
                    return unknown(seg[0]);
                }
                for (int a = 0; albums != null && a < albums.length(); a++) {
                    JSONObject album = albums.getJSONObject(a);
                    JSONArray photos = album.getJSONArray("photos");
                    if (seg[0].equals(album.getString("id")) && seg[1].equals("photos")) {
                        GraphResponse denied = checkOwner(caller, user, token, seg[0]);
                        if (denied != null) return denied;
                        JSONArray data = new JSONArray();
                        for (int p = 0; p < photos.length(); p++) {
                            data.put(new JSONObject().put("id", photos.getJSONObject(p).getString("id")));
                        }
                        return ok(new JSONObject().put("data", data));
                    }
                    for (int p = 0; p < photos.length() && seg[1].equals("picture"); p++) {
                        if (seg[0].equals(photos.getJSONObject(p).getString("id"))) {
                            GraphResponse denied = checkOwner(caller, user, token, seg[0]);
                            return denied != null ? denied : ok(url(photos.getJSONObject(p)));
                        }
                    }
                }
            }
            return unknown(seg[0]);
        } catch (JSONException e) {
            return error(1, "GraphMethodException", "Stand-in data error: " + e.getMessage());
        }
    }

    private JSONObject me(JSONObject user) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) fields = "id,first_name";
        // keep only the top-level names: drop "{...}" expansions and ".modifier(...)" parts
        StringBuilder top = new StringBuilder();
        int depth = 0;
        for (char c : fields.toCharArray()) {
            if (c == '{') depth++;
            else if (c == '}') depth--;
            else if (depth == 0) top.append(c);
        }
        JSONObject me = new JSONObject();
        for (String field : top.toString().split(",")) {
            String name = field.trim().split("[.(]")[0];
            // Names outside ME_FIELDS, such as name, are left out without an error, where the
            // Graph API would return them.
            for (String known : ME_FIELDS) {
                if (!known.equals(name) || !user.has(name)) continue;
                if (name.equals("albums")) {
                    JSONArray albums = user.getJSONArray("albums");
                    JSONArray data = new JSONArray();
                    for (int a = 0; a < albums.length(); a++) {
                        JSONObject album = albums.getJSONObject(a);
                        data.put(new JSONObject().put("id", album.getString("id")).put("name", album.getString("name")));
                    }
                    me.put("albums", new JSONObject().put("data", data));
                } else {
                    me.put(name, user.get(name));
                }
            }
        }
        return me;
    }

    private static JSONObject url(JSONObject photo) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("url", photo.getString("picture")));
    }

    private static GraphResponse ok(JSONObject object) {
        return new GraphResponse(object, null);
    }

    private static GraphResponse tokenError(String token) {
        return token == null
                ? error(2500, "OAuthException", "An active access token must be used to query this information.")
                : error(190, "OAuthException", "Invalid OAuth access token.");
    }

    /** Null when the caller owns the object; otherwise an OAuthException response. */
    private static GraphResponse checkOwner(JSONObject caller, JSONObject owner, String token, String id) {
        if (caller == null) return tokenError(token);
        if (caller.optString("id").equals(owner.optString("id"))) return null;
        return error(200, "OAuthException", "The access token does not allow access to object '" + id + "'.");
    }

    private static GraphResponse unknown(String id) {
        return error(100, "GraphMethodException", "Unsupported get request. Object with ID '" + id
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.");
    }

    private static GraphResponse error(int code, String type, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, type, message));
    }
}
