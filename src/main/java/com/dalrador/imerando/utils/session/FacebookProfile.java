/*
 * Turns a user JSON object into a FacebookProfile through a custom Gson deserializer. The id and
 * first_name keys are required, gender and birthday are optional, and the album list is scanned
 * for the id of one album picked by name.
 */
package com.dalrador.imerando.utils.session;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.List;

public class FacebookProfile {

    public String id;
    public String firstName;
    public String gender;
    public String profileAlbumId;
    public String birthday;
    /**
     * The deserializer below does not fill this, so it stays null unless it is set elsewhere.
     */
    public List<String> photoIds;

    public static class FacebookProfileDeserializer implements JsonDeserializer<FacebookProfile> {

        @Override
        public FacebookProfile deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject me = json.getAsJsonObject();
            FacebookProfile result = new FacebookProfile();
            // JsonObject.get returns null for an absent key, so a missing id or first_name throws
            // here instead of yielding a partial profile.
            result.id = me.get("id").getAsString();
            result.firstName = me.get("first_name").getAsString();
            // Absent keys leave gender and birthday null.
            JsonElement genderElement = me.get("gender");
            if (genderElement != null) {
                result.gender = genderElement.getAsString();
            }
            JsonElement birthdayElement = me.get("birthday");
            if (birthdayElement != null) {
                result.birthday = birthdayElement.getAsString();
            }
            JsonElement albumsElement = me.get("albums");
            if (albumsElement != null) {
                // Pick the id of the "Profile Pictures" album
                JsonArray albums = albumsElement.getAsJsonObject().get("data").getAsJsonArray();
                // Stops at the first album whose name matches exactly, case included; with no
                // match, profileAlbumId stays null.
                for (int i = 0; i < albums.size(); i++) {
                    JsonObject album = albums.get(i).getAsJsonObject();
                    if (album.get("name").getAsString().equals("Profile Pictures")) {
                        result.profileAlbumId = album.get("id").getAsString();
                        break;
                    }
                }
            }
            return result;
        }
    }
}
