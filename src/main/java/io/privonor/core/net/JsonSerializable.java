package io.privonor.core.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for models that can render themselves as a JSONObject.
 */
public interface JsonSerializable {

    JSONObject toJson() throws JSONException;
}
