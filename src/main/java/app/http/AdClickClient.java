/*
 * Reads the "success" boolean of an ad click reply into a Flag. On a JSON or parse error it logs a
 * message and still returns the Flag, with its enabled state left as the Flag was created.
 */
package app.http;

import android.net.ParseException;
import android.util.Log;

import callback.ErrorListener;
import callback.ResponseListener;
import org.json.JSONException;
import org.json.JSONObject;

import reward.data.Flag;

public class AdClickClient extends AdHttpClient {
    public AdClickClient(String url, ResponseListener responseListener, ErrorListener errorListener) {
        super(url, responseListener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        Flag flag = new Flag();
        // This message is kept for the JSON error case, and a ParseException replaces it.
        String message = "Ad SDK Click response style is wrong";
        try {
            flag.setEnabled(response.getBoolean("success"));
            return flag;
        } catch (ParseException e) {
            message = "Ad SDK Click response is wrong";
        } catch (JSONException e2) {
        }
        Log.d("AdSDKClick", message);
        return flag;
    }
}
