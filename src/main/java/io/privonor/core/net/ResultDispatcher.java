package io.privonor.core.net;

public final class ResultDispatcher {
    public final RequestCallbackInfo params;

    public ResultDispatcher(RequestCallbackInfo params) {
        this.params = params;
    }

    public final void log(Object response) {
        // A response that is not a Result2 throws here, outside the try, so the exception reaches
        // the caller.
        Result2 result2 = (Result2) response;
        RequestCallbackInfo params = this.params;
        // Exceptions from the handler are logged and not rethrown.
        try {
            RequestRetrier r = params.callback;
            r.handleResponse(params.requestCode, result2, r.callback, params.extra);
        } catch (Exception e) {
            Logger.log("w", "PrivonorBackend", "Error running results", e);
        }
    }
}
