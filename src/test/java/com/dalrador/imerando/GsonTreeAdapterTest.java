/*
 * Checks a Gson built with the factory that l.a returns for FacebookProfile and one adapter. With
 * only a deserializer, the tests expect reading to go through it and writing to fall back to
 * field-by-field output. With only a serializer they expect the reverse.
 */
package com.dalrador.imerando;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrador.imerando.utils.session.FacebookProfile;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.a.l;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

public class GsonTreeAdapterTest {

    private static Gson gsonWith(Object adapter) {
        return new GsonBuilder().registerTypeAdapterFactory(l.a(TypeToken.get(FacebookProfile.class), adapter)).create();
    }

    @Test
    public void deserializerParsesGraphMeAndNull() {
        Gson gson = gsonWith(new FacebookProfile.FacebookProfileDeserializer());
        FacebookProfile me = gson.fromJson("{\"id\":\"100000000000101\",\"first_name\":\"Anna\",\"gender\":\"female\","
                + "\"albums\":{\"data\":[{\"name\":\"Cover Photos\",\"id\":\"a1\"},{\"name\":\"Profile Pictures\",\"id\":\"a2\"}]}}",
                FacebookProfile.class);
        // One joined string checks all five fields: a2 is the album named Profile Pictures, and
        // birthday is null because the JSON has none.
        assertEquals("100000000000101 Anna female a2 null", me.id + " " + me.firstName + " " + me.gender + " " + me.profileAlbumId + " " + me.birthday);
        assertNull(gson.fromJson("null", FacebookProfile.class));
        // The written output is expected to use the Java field name firstName, not first_name, and
        // to leave out fields that are null.
        assertEquals("{\"id\":\"100000000000101\",\"firstName\":\"Anna\"}", gson.toJson(gson.fromJson("{\"id\":\"100000000000101\",\"first_name\":\"Anna\"}", FacebookProfile.class)));
    }

    @Test
    public void serializerRunsWhenWriting() {
        Gson gson = gsonWith((JsonSerializer<FacebookProfile>) (profile, type, context) -> new JsonPrimitive("fb:" + profile.id));
        FacebookProfile profile = new FacebookProfile();
        profile.id = "7";
        assertEquals("\"fb:7\"", gson.toJson(profile));
        // The lambda would throw on profile.id for a null profile, so this expects null to be
        // written without the serializer being called.
        assertEquals("null", gson.toJson(null, FacebookProfile.class));
        assertEquals("7", gson.fromJson("{\"id\":\"7\"}", FacebookProfile.class).id);
    }
}
