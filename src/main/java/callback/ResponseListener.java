package callback;

import org.json.JSONObject;

/**
 * Receives the JSON body of an ad SDK request, under the request's id.
 */
public interface ResponseListener {
    void onAdSDKResponse(String requestId, JSONObject response);
}
