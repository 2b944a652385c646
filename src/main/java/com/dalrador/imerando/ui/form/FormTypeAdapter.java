/*
 * Gson adapter that maps FormItem to a flat JSON object and back by hand, field by field.
 */
package com.dalrador.imerando.ui.form;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes and reads a FormItem as exactly its type, id and text keys.
 */
public class FormTypeAdapter extends TypeAdapter<FormItem> {

    @Override
    public void write(JsonWriter out, FormItem item) throws IOException {
        // A null item is written as JSON null rather than as an empty object.
        if (item == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        // Null fields go through value(String), which either writes them as JSON nulls or drops
        // them, depending on the writer's serializeNulls setting.
        out.name("type").value(item.type);
        out.name("id").value(item.id);
        out.name("text").value(item.text);
        out.endObject();
    }

    @Override
    public FormItem read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        FormItem item = new FormItem();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            // A null value is consumed before the name is checked, so any key whose value is null
            // leaves its field unset; for example, {"id":null} gives an item whose id is null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
            } else if ("type".equals(name)) {
                item.type = in.nextString();
            } else if ("id".equals(name)) {
                item.id = in.nextString();
            } else if ("text".equals(name)) {
                item.text = in.nextString();
            } else {
                // Unknown keys are skipped whole, nested values included, so extra server fields
                // do not break reading.
                in.skipValue();
            }
        }
        in.endObject();
        return item;
    }
}
