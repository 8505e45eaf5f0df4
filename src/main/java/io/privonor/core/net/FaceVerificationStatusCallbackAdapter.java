/*
 * Bridges a PlaytimeCustom face verification status callback to the form that
 * PrivonorProtectionLibrary expects for status queries. Each of its seven methods forwards
 * directly to the delegate method of the same name, so outcomes such as verified, not verified or
 * pending review reach the caller unchanged, with nothing added.
 */
package io.privonor.core.net;

import io.privonor.protection.PrivonorProtectionLibrary;
import io.privonor.sdk.custom.PlaytimeCustom;

public final class FaceVerificationStatusCallbackAdapter implements PrivonorProtectionLibrary.FaceVerificationStatusCallback {
    public final PlaytimeCustom.FaceVerificationStatusCallback delegate;

    public FaceVerificationStatusCallbackAdapter(PlaytimeCustom.FaceVerificationStatusCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onError(Exception error) {
        delegate.onError(error);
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
    public void onNotVerified() {
        delegate.onNotVerified();
    }

    @Override
    public void onPendingReview() {
        delegate.onPendingReview();
    }

    @Override
    public void onTosIsNotAccepted() {
        delegate.onTosIsNotAccepted();
    }

    @Override
    public void onVerified() {
        delegate.onVerified();
    }
}
