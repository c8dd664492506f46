package com.lannedor.json;

import com.badlogic.gdx.utils.JsonReader;

/**
 * Parses JSON text with libGDX's JsonReader. Malformed text throws SerializationException.
 */
public class JsonParser {
    private final JsonReader reader = new JsonReader();

    public JsonObject parse(String text) {
        return new JsonObject(reader.parse(text));
    }
}
