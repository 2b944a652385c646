// Stand-in for the Facebook SDK (sign-in service that can't be had here).
package com.facebook;

import org.json.JSONObject;

/** Either a JSON answer or an error (then the JSON is null). */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : jsonObject) + "}";
    }
}
