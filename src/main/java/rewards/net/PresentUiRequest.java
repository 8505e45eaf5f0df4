/*
 * Returns the reply's "success" flag, boxed as a Boolean.
 */
package rewards.net;

import android.util.Log;

import listener.JsonListener;
import listener.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentUiRequest extends ApiRequest {
    public PresentUiRequest(String name, JsonListener responseListener, ResultListener errorListener) {
        super(name, responseListener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        // Stays false when "success" is missing or cannot be read as a boolean.
        boolean value = false;
        try {
            value = jsonObject.getBoolean("success");
        } catch (final JSONException jsonError) {
            Log.d("RPGPresentUILogClient", "Present UI log response json style is wrong");
        }
        return value;
    }
}
