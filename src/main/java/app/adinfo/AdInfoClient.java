/*
 * Turns an ad-info JSON reply into an AdInfo, as the parse step of the shared request client. The
 * "success" flag decides everything. When it is false, the rest of the body is ignored. When it is
 * true, the type starts at -1 and is overwritten only by a present "typeId", and the "content"
 * object fills the title, the URL and a string map of extra parameters. Any JSON or parse error is
 * logged and yields an AdInfo whose type is -1, still holding whatever was set before the error.
 */
package app.adinfo;

import android.net.ParseException;
import android.util.Log;

import callback.ErrorListener;
import callback.ResponseListener;
import app.http.AdHttpClient;
import legacy.AdInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfoClient extends AdHttpClient {
    public AdInfoClient(String url, ResponseListener responseListener, ErrorListener errorListener) {
        super(url, responseListener, errorListener);
    }

    @Override
    public Object parseResponse(JSONObject response) {
        String message;
        AdInfo adInfo = new AdInfo();
        try {
            adInfo.setEnabled(response.getBoolean("success"));
            if (adInfo.getEnabled()) {
                // This default of -1 stands when "content" or "typeId" is absent or null.
                adInfo.setType(-1);
                if (!response.isNull("content")) {
                    JSONObject content = response.getJSONObject("content");
                    // The map stays empty when "params" is absent, so an enabled reply that has
                    // content always gets a non-null map.
                    Map<String, String> params = new HashMap<>();
                    if (!content.isNull("typeId")) {
                        adInfo.setType(content.getInt("typeId"));
                    }
                    if (!content.isNull("size")) {
                        adInfo.setTitle(content.getString("size"));
                    }
                    if (!content.isNull("url")) {
                        adInfo.setUrl(content.getString("url"));
                    }
                    if (!content.isNull("params")) {
                        JSONObject json = content.getJSONObject("params");
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            params.put(key, json.getString(key));
                        }
                    }
                    adInfo.setParams(params);
                }
            }
        } catch (ParseException e) {
            adInfo.setType(-1);
            message = "Ad info style is wrong";
            Log.d("AdSDKInfoClientV2", message);
        } catch (JSONException e2) {
            adInfo.setType(-1);
            message = "Ad info son style is wrong";
            Log.d("AdSDKInfoClientV2", message);
        }
        return adInfo;
    }
}
