/*
 * Holds what runAsync needs to dispatch a result: a retrier, a request code and a response
 * callback, either object of which may be null.
 */
package io.privonor.core.net;

import androidx.annotation.Nullable;

public final class RequestCallbackInfo {
    public final RequestRetrier callback;
    public final int requestCode;
    public final ResponseCallback extra;

    public RequestCallbackInfo(@Nullable RequestRetrier callback, int requestCode, @Nullable ResponseCallback extra) {
        this.callback = callback;
        this.requestCode = requestCode;
        this.extra = extra;
    }
}
