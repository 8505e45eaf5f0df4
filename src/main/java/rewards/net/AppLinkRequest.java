/*
 * Collects every string in the response's "url" array into an ItemCollector.
 */
package rewards.net;

import android.util.Log;

import listener.JsonListener;
import reward.data.ItemCollector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkRequest extends ApiRequest {
    public AppLinkRequest(String name, JsonListener responseListener) {
        super(name, responseListener);
    }

    @Override
    public Object parseResponse(JSONObject jsonObject) {
        final ItemCollector collector = new ItemCollector();
        // On a JSONException the error is logged and the collector is still returned, holding the
        // entries added before the failure, or none if "url" is absent.
        try {
            final JSONArray urls = jsonObject.getJSONArray("url");
            for (int i = 0; i < urls.length(); i++) {
                final String url = urls.getString(i);
                collector.addItem(url);
            }
        } catch (final JSONException ex) {
            Log.d("RPGOpenUrlClient", "Response style is wrong");
        }
        return collector;
    }
}
