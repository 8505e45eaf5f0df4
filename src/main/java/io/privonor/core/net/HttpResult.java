package io.privonor.core.net;

public final class HttpResult {
    public final int code;
    public final String body;
    public final HttpStatusException error;

    public HttpResult(int code, String body, HttpStatusException error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    /**
     * Only 2xx codes count as success; 3xx does not.
     */
    public final boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    @Override
    public final String toString() {
        return "Result{" +
            "code=" + code +
            ", response='" + body + '\'' +
            ", errorResponse=" + error +
            ", headers=" + null +
            '}';
    }
}
