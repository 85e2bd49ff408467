package eu.quavevik;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A JSON value, as stored in the preferences: parsed from text, walked by key and written back.
 * A key that is missing, or text that does not parse, gives a value whose stringValue() is null.
 */
public class JSON {

    private final Object value;

    public JSON(String text) {
        Object parsed;
        try {
            // nextValue takes any JSON value, not only an object, so an array or a bare string
            // also parses.
            parsed = new JSONTokener(text).nextValue();
        } catch (JSONException e) {
            // Text that does not parse leaves a null value, and every key() read from it is null.
            parsed = null;
        }
        value = parsed;
    }

    private JSON(Object value) {
        this.value = value;
    }

    /**
     * The value under the key, when this value is an object.
     */
    public JSON key(String key) {
        return new JSON(value instanceof JSONObject ? ((JSONObject) value).opt(key) : null);
    }

    public String stringValue() {
        // A JSON null reads as null, like a missing key; any other value reads as its text, so 5
        // gives "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /**
     * An object from alternating keys and values: dic("0", "a.opus", "1", "b.opus").
     */
    public static JSONObject dic(String... keys_and_values) {
        JSONObject object = new JSONObject();
        try {
            // An odd count drops the last key, which has no value.
            for (int i = 0; i + 1 < keys_and_values.length; i += 2) {
                object.put(keys_and_values[i], keys_and_values[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public static JSON create(Object value) {
        return new JSON(value);
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }
}
