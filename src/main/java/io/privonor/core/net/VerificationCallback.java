/*
 * Pairs a backend client with the response handler for its request; both fields are final.
 */
package io.privonor.core.net;

public final class VerificationCallback {

    public final BackendClient requestHandler;

    public final BackendResponseHandler responseHandler;

    public VerificationCallback(BackendClient requestHandler, BackendResponseHandler responseHandler) {
        this.requestHandler = requestHandler;
        this.responseHandler = responseHandler;
    }
}
