/*
 * Receives a JSON object result tagged with a string key.
 */
package listener;

import org.json.JSONObject;

public interface JsonListener {
	void onJsonResult( String key, JSONObject json );
}
