package io.privonor.core.net;

import java.util.HashMap;
import java.util.Map;

public final class HttpRequest {
    public final String url;
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public String method;
    public String body;
    /**
     * Both timeouts are in milliseconds, so 60_000 means 60 seconds.
     */
    public final int connectTimeout = 60_000;
    public final int readTimeout = 60_000;
    public boolean enabled = true;
    public boolean useCaches = false;

    public HttpRequest(String url, String method, HashMap headers, HashMap params) {
        this.url = url;
        this.method = method;
        // Null maps become empty ones, so later code can read and add entries without null checks.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.params = params == null ? new HashMap<String, String>() : params;
    }
}
