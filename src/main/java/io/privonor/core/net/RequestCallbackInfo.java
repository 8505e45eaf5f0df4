package io.privonor.core.net;

import androidx.annotation.Nullable;

/**
 * Holds what is needed to route a result back to its caller; the callback and extra may be null.
 */
public final class RequestCallbackInfo {
    public final RequestCallback callback;
    public final int requestCode;
    public final RequestExtra extra;

    public RequestCallbackInfo(@Nullable RequestCallback callback, int requestCode, @Nullable RequestExtra extra) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.extra = extra;
    }
}
