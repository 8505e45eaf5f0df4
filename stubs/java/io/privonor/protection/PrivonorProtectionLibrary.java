/*
 * Stand-in for the play-time SDK's native protection library (libprivonor-protection, shipped as a
 * .so inside the SDK's AAR, which can't be had). It would sign a request hash with a device-bound
 * token. Here no native library is loaded, so every verification answers with the library's error,
 * as on a device where it can't load; the SDK then sends its requests without a token.
 */
package io.privonor.protection;

import android.content.Context;

public final class PrivonorProtectionLibrary {

    /** Answer of a request verification. */
    public interface RequestVerificationCallback {
        void onSuccess(String token);

        void onError(Exception e);
    }

    private PrivonorProtectionLibrary() {
    }

    public static void requestVerification(Context context, String requestHash, RequestVerificationCallback callback) {
        callback.onError(new PrivonorProtectionNativeException("The native protection library is not loaded"));
    }
}
