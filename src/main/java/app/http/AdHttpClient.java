package app.http;

import android.os.AsyncTask;
import android.util.Log;

import callback.ErrorListener;
import callback.ResponseListener;
import rewards.net.AdSdkRequest;
import rewards.net.HttpMethod;
import app.errors.legacy.LegacyException;
import response.ApiResponse;
import task.RewardRequestTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base for SDK endpoints: sends the request on the shared thread pool and hands the parsed body to
 * at most one success and one error callback.
 */
public abstract class AdHttpClient extends AdSdkRequest implements listener.ResponseListener {
    protected ErrorListener errorListener;
    protected ResponseListener responseListener;

    public AdHttpClient(String url, ErrorListener errorListener) {
        super(url);
        this.errorListener = errorListener;
    }

    public AdHttpClient(String url, ResponseListener responseListener, ErrorListener errorListener) {
        this(url, errorListener);
        this.responseListener = responseListener;
    }

    /**
     * A malformed URL is only logged, so neither listener is ever called for that request.
     */
    public void sendRequest(String url, HttpMethod method, Map requestHeaders) {
        try {
            new RewardRequestTask(new URL(url), method, requestHeaders, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (MalformedURLException e) {
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }
    }

    public void sendRequestWithTag(String url, HttpMethod method, Map requestHeaders, String requestTag) {
        try {
            new RewardRequestTask(new URL(url), method, requestHeaders, requestTag, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (MalformedURLException e) {
            Log.w("AdSDKHttpClient", "URL style is wrong");
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        handleError(errorCode, errorMessage);
    }

    @Override
    public void handleError(int errorCode, String errorMessage) {
        if (this.errorListener != null) {
            this.errorListener.onAdSDKErrorResponse(getName(), new LegacyException(errorMessage));
        }
        // Each listener is notified at most once
        this.errorListener = null;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        // A body that is not JSON (parseJson reports it and gives null) suppresses the callback
        // and keeps the listener, so a later success can still deliver.
        JSONObject object = parseJson(response.getBody());
        if (object != null && this.responseListener != null) {
            this.responseListener.onAdSDKResponse(getName(), object);
            this.responseListener = null;
        }
    }

    /**
     * Subclasses turn the JSON body into their result; the listener calls this with the body it
     * was handed.
     */
    public abstract Object parseResponse(JSONObject response);
}
