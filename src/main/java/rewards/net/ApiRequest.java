/*
 * Base for requests whose response body is JSON. It builds the URL and runs a RewardRequestTask,
 * passing itself as the ResponseListener; the three-argument form also attaches the cookie for the
 * URL's scheme and host. On success it saves the rpga cookie if one is found, parses the body,
 * then calls the JSON listener and the completion callback, clearing each so a later response
 * cannot call it again. Failures go through handleError to the error listener, which is cleared
 * after use, and to the status listener, which is kept. Subclasses supply parseResponse, which
 * this class does not call.
 */
package rewards.net;

import android.util.Log;

import app.errors.AppException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.JsonListener;
import listener.ResponseListener;
import listener.ResultListener;
import listener.StatusListener;
import listener.SuccessCallback;
import response.ApiResponse;
import task.RewardRequestTask;

import org.json.JSONObject;

public abstract class ApiRequest extends AdSdkRequest implements ResponseListener {
    private JsonListener responseListener;
    private ResultListener errorListener;
    private SuccessCallback completeListener;
    protected StatusListener statusListener;

    /**
     * Only the error listener is set here, so a success reaches no listener unless fields are set
     * by a chained constructor.
     */
    public ApiRequest(String name, ResultListener errorListener) {
        super(name);
        this.errorListener = errorListener;
    }

    public ApiRequest(String name, JsonListener responseListener) {
        super(name);
        this.responseListener = responseListener;
    }

    /**
     * Chains through the error-listener constructor first, then adds the JSON listener.
     */
    public ApiRequest(String name, JsonListener responseListener, ResultListener errorListener) {
        this(name, errorListener);
        this.responseListener = responseListener;
    }

    public ApiRequest(String name, JsonListener responseListener, ResultListener errorListener, SuccessCallback completeListener) {
        this(name, responseListener, errorListener);
        this.completeListener = completeListener;
    }

    public ApiRequest(String name, JsonListener responseListener,
                      ResultListener errorListener, SuccessCallback completeListener,
                      StatusListener statusListener) {
        this(name, responseListener, errorListener, completeListener);
        this.statusListener = statusListener;
    }

    public abstract Object parseResponse(JSONObject jsonObject);

    @Override
    public void onFailure(final int code, final String msg) {
        // Routes every failure code through handleError; subclasses can override this to filter
        // codes.
        handleError(code, msg);
    }

    public void sendRequest(final String url, final HttpMethod method) {
        // Passes a new mutable HashMap because addCookieHeader puts the Cookie header into it.
        sendRequest(url, method, new HashMap<>());
    }

    @Override
    public void onSuccess(ApiResponse response) {
        String baseUrl = response.getBaseUrl();
        List<String> cookies = response.getCookies();
        if (cookies != null) {
            // The returned rpga value is ignored here; only the side effect of saving the matching
            // cookie for the host matters.
            extractRpgaCookie(baseUrl, cookies);
        }

        // A malformed body makes parseJson report code 0 through handleError and return null. The
        // JSON listener is then skipped, but the completion callback below still runs.
        JSONObject jsonObject = parseJson(response.getBody());
        if (jsonObject != null && responseListener != null) {
            responseListener.onJsonResult(getName(), jsonObject);
            // Cleared after the first delivery, so a second onSuccess on the same request does not
            // call it again.
            responseListener = null;
        }
        if (completeListener != null) {
            completeListener.onComplete();
            completeListener = null;
        }
    }

    @Override
    public void handleError(int code, String msg) {
        if (errorListener != null) {
            errorListener.onResult(getName(), new AppException(msg));
        }
        if (statusListener != null) {
            statusListener.onStatus(code);
        }
        // Only the error listener is cleared. A later failure still reports its code to the status
        // listener but gives no second error result.
        errorListener = null;
    }

    /**
     * Start request to server.
     * @param url request URL.
     * @param method request method.
     */
    public void sendRequest(final String url, final HttpMethod method,
                            final Map<String, String> headers) {
        try {
            // add cookie
            final URL baseUrl = new URL(url);
            // Any existing Cookie entry in headers is replaced, so the map must allow put.
            addCookieHeader(baseUrl, headers);
            final RewardRequestTask rewardRequestTask =
                    new RewardRequestTask(baseUrl, method, headers, this);
            // Results come back asynchronously through onSuccess or onFailure on this object.
            rewardRequestTask.execute();
        } catch (final MalformedURLException e) {
            // A malformed URL is only logged; no listener is called, so the caller gets no result
            // at all.
            Log.w("RPGHttpClient", "URL style is wrong");
        }
    }

    /**
     * Start request to server.
     * @param url request URL.
     * @param method request method.
     */
    public void sendRequest(final String url, final HttpMethod method,
                            final Map<String, String> headers, final String jsonString) {
        // Unlike the three-argument form, this variant adds no cookie header before sending the
        // JSON body.
        try {
            final URL baseUrl = new URL(url);
            final RewardRequestTask rewardRequestTask =
                    new RewardRequestTask(baseUrl, method, headers, jsonString,this);
            rewardRequestTask.execute();
        } catch (final MalformedURLException e) {
            Log.w("RPGHttpClient", "URL style is wrong");
        }
    }
}
