package io.privonor.core.net;

public final class ResultDispatcher {
    public final RequestCallbackInfo params;

    public ResultDispatcher(RequestCallbackInfo params) {
        this.params = params;
    }

    public final void log(Object response) {
        // A response that is not an HttpResult throws here, outside the try, so the exception reaches
        // the caller.
        HttpResult result = (HttpResult) response;
        RequestCallbackInfo params = this.params;
        // Exceptions from the handler are logged and not rethrown.
        try {
            RequestRetrier r = params.callback;
            r.handleResponse(params.requestCode, result, r.callback, params.extra);
        } catch (Exception e) {
            Logger.log("w", "PrivonorBackend", "Error running results", e);
        }
    }
}
