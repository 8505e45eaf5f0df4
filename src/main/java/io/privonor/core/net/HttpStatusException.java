/*
 * Checked exception for network failures that carries a numeric code, either an HTTP status or a
 * local code, and, when built from a status, the server's error body text.
 */
package io.privonor.core.net;

import androidx.annotation.NonNull;

@SuppressWarnings("WeakerAccess")
public final class HttpStatusException extends Exception {
    public final int code;
    public String errorBody;

    public HttpStatusException(String message, int code) {
        super(message);
        this.code = code;
    }

    /**
     * The message is always "Http Error"; the first argument becomes errorBody.
     */
    public HttpStatusException(String s, int responseCode, int i) {
        super("Http Error");
        this.code = responseCode;
        this.errorBody = s;
    }

    public HttpStatusException(String message, Exception exception, int code) {
        super(message, exception);
        this.code = code;
    }

    /**
     * A missing context is reported with the fixed code -998.
     */
    public HttpStatusException(ContextNullException e) {
        super(e);
        this.code = -998;
    }

    @NonNull
    @Override
    public final String toString() {
        // errorBody prints as null for the constructors that do not set it.
        return "HttpStatusException{" +
                "code=" + code +
                ", errorBody='" + errorBody + "'" +
                "}'" + super.toString();
    }

}
