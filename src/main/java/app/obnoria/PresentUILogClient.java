/*
 * Reduces a present-UI log reply to a Boolean taken from its "success" field. A missing or
 * non-boolean field is logged and reported as false rather than thrown, so the caller always gets
 * a value.
 */
package app.obnoria;

import android.util.Log;

import rewards.net.ApiRequest;
import listener.JsonListener;
import listener.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentUILogClient extends ApiRequest {
    public PresentUILogClient(String url, JsonListener jsonListener, ResultListener resultListener) {
        super(url, jsonListener, resultListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        boolean result = false;
        try {
            result = response.getBoolean("success");
        } catch (JSONException e) {
            Log.d("RPGPresentUILogClient", "Present UI log response json style is wrong");
        }
        return Boolean.valueOf(result);
    }
}
