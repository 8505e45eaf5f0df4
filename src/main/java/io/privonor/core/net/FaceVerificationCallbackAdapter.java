/*
 * Adapts a PlaytimeCustom face verification callback to the interface that
 * PrivonorProtectionLibrary expects, so the protection library can report results directly to the
 * caller's callback. Every method forwards, one to one, to the method of the same name on the
 * delegate. onError passes the error through unchanged, and the adapter adds no state or logic of
 * its own.
 */
package io.privonor.core.net;

import io.privonor.protection.PrivonorProtectionLibrary;
import io.privonor.sdk.custom.PlaytimeCustom;

public final class FaceVerificationCallbackAdapter implements PrivonorProtectionLibrary.FaceVerificationCallback {
    public final PlaytimeCustom.FaceVerificationCallback delegate;

    public FaceVerificationCallbackAdapter(PlaytimeCustom.FaceVerificationCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onAlreadyVerified() {
        delegate.onAlreadyVerified();
    }

    @Override
    public void onCancel() {
        delegate.onCancel();
    }

    @Override
    public void onError(Exception error) {
        delegate.onError(error);
    }

    @Override
    public void onLivenessCheckFailed() {
        delegate.onLivenessCheckFailed();
    }

    @Override
    public void onMaxAttemptsReached() {
        delegate.onMaxAttemptsReached();
    }

    @Override
    public void onNotInitialized() {
        delegate.onNotInitialized();
    }

    @Override
    public void onPendingReview() {
        delegate.onPendingReview();
    }

    @Override
    public void onSuccess() {
        delegate.onSuccess();
    }

    @Override
    public void onTosIsNotAccepted() {
        delegate.onTosIsNotAccepted();
    }
}
