/*
 * Receives the outcome of a token request and then sends the held HttpRequest through the
 * handler's requestHandler with its responseHandler. The request is sent in both cases. On success
 * the token is added as a request header first; on error the request goes out without it. An
 * exception while sending is rethrown as BackendException 807.
 */
package io.privonor.core.net;

import androidx.annotation.NonNull;

import io.privonor.protection.PrivonorProtectionLibrary;

public final class TokenVerificationCallback implements PrivonorProtectionLibrary.RequestVerificationCallback {

    public final HttpRequest request;
    public final VerificationCallback handler;

    public TokenVerificationCallback(HttpRequest request, VerificationCallback handler) {
        this.request = request;
        this.handler = handler;
    }

    @Override
    public final void onError(@NonNull Exception e) {
        Logger.log("i", "PrivonorBackend", "Unable to add token to header" + e.getMessage(), null);
        try {
            this.handler.requestHandler.execute(request, true, this.handler.responseHandler);
        } catch (Exception e1) {
            throw new BackendException(807, "response == null", e1);
        }
    }

    @Override
    public final void onSuccess(@NonNull String token) {
        Logger.log("i", "PrivonorBackend", "Add token to header" + token, null);
        // The header must be set before execute so that the sent request carries the token.
        request.headers.put("Privonor-RequestToken", token);
        try {
            this.handler.requestHandler.execute(request, true, this.handler.responseHandler);
        } catch (Exception e) {
            throw new BackendException(807, "response == null", e);
        }
    }
}
