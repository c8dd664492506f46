package com.lannedor.json;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A parsed JSON array or object over libGDX's JsonValue. The getters with a default answer it when
 * the key is missing; the Legacy getters throw IllegalArgumentException instead. Numbers given as
 * strings are read as numbers.
 */
public class JsonObject {
    private final JsonValue value;

    JsonObject(JsonValue value) {
        this.value = value;
    }

    /**
     * Entries of an array, or fields of an object.
     */
    public int size() {
        return value.size;
    }

    public JsonObject getObject(int index) {
        return new JsonObject(value.get(index));
    }

    public String getString(String key, String defaultValue) {
        return value.getString(key, defaultValue);
    }

    public String getStringLegacy(String key) {
        return value.getString(key);
    }

    public int getInt(String key, int defaultValue) {
        return value.getInt(key, defaultValue);
    }

    public int getIntLegacy(String key) {
        return value.getInt(key);
    }
}
