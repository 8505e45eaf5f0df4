/*
 * Turns WebView error callbacks into JSON strings, one builder per callback kind, each tagged with
 * a "type" naming it. Every builder passes its object to RewardActionManager.logClientError before
 * returning the text, so one call both reports and serializes. Absent inputs are omitted rather
 * than written as null.
 */
package app.core;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.reward.action.RewardActionManager;

public abstract class WebErrorJson {

    /**
     * Copies URL, method and the Cookie names (values removed) when present; a null request adds nothing.
     */
    private static void putRequestInfo(WebResourceRequest request, JSONObject object) throws JSONException {
        if (request != null) {
            if (request.getUrl() != null) {
                object.put("url", request.getUrl().toString());
            }
            if (request.getMethod() != null) {
                object.put("method", request.getMethod());
            }
            if (request.getRequestHeaders() != null) {
                Map<String, String> headers = request.getRequestHeaders();
                if (headers.containsKey("Cookie")) {
                    // The regex drops each "=" and its value up to the next ";", e.g. "a=1; b=2"
                    // becomes "a; b".
                    object.put("cookiestr", headers.get("Cookie").replaceAll("=[^;]*", ""));
                }
            }
        }
    }

    public static String errorJson(int errorCode, String description, String failingUrl) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "onReceivedError");
        // errorCode is always present; description and failingUrl appear only when non-empty.
        object.put("errorCode", errorCode);
        if (!TextUtil.isEmpty(description)) {
            object.put("description", description);
        }
        if (!TextUtil.isEmpty(failingUrl)) {
            object.put("failingUrl", failingUrl);
        }

        RewardActionManager.getInstance().logClientError(object);
        return object.toString();
    }

    public static String errorJsonM(WebResourceRequest request, WebResourceError error) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "onReceivedErrorM");
        putRequestInfo(request, object);

        if (error != null) {
            if (error.getDescription() != null) {
                object.put("description", error.getDescription());
            }
            // This code goes under the "error" key, unlike errorCode in errorJson, and is added
            // even without a description.
            object.put("error", error.getErrorCode());
        }

        RewardActionManager.getInstance().logClientError(object);
        return object.toString();
    }

    public static String httpErrorJson(WebResourceRequest request, WebResourceResponse errorResponse) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("type", "onReceivedHttpError");
        putRequestInfo(request, object);

        if (errorResponse != null) {
            // Only the HTTP status is kept; the response body and headers are not recorded.
            object.put("code", errorResponse.getStatusCode());
        }

        RewardActionManager.getInstance().logClientError(object);
        return object.toString();
    }
}
