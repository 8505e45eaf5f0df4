package io.privonor.sdk;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Free key/value extensions (sub ids) a publisher sends with its user; stored and sent as JSON.
 */
public final class PlaytimeExtensions {
    public final Map<String, String> values;

    public PlaytimeExtensions(Map<String, String> values) {
        this.values = new LinkedHashMap<>(values);
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(values);
    }

    /**
     * Null or blank text gives null.
     */
    @Nullable
    public static PlaytimeExtensions fromJson(@Nullable String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> values = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, object.getString(key));
            }
            return new PlaytimeExtensions(values);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlaytimeExtensions && values.equals(((PlaytimeExtensions) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
