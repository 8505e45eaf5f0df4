/*
 * Immutable result of an HTTP call, holding the status code, the body text, an optional
 * HttpStatusException and the raw bytes. isSuccessful accepts only the 2xx range, so 204 passes
 * while 199 and 300 do not.
 */
package io.privonor.core.net;

public final class HttpResult {
    public final int code;
    public final String body;
    public final HttpStatusException error;
    /**
     * The body byte for byte as it came; null where no body was read.
     */
    public final byte[] bytes;

    /**
     * The three-argument form leaves bytes null.
     */
    public HttpResult(int code, String body, HttpStatusException error) {
        this(code, body, error, null);
    }

    public HttpResult(int code, String body, HttpStatusException error, byte[] bytes) {
        this.code = code;
        this.body = body;
        this.error = error;
        this.bytes = bytes;
    }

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
