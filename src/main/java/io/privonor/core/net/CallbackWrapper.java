package io.privonor.core.net;

import org.json.JSONObject;

public final class CallbackWrapper
        extends BackendResponseHandler {

    public final BackendResponseHandler delegate;

    public CallbackWrapper(BackendResponseHandler from) {
        this.delegate = from;
    }

    /**
     * Passes both results straight to delegate, with no filtering or retry.
     */
    @Override
    public final void handleJsonObject(JSONObject jo) {
        delegate.handleJsonObject(jo);
    }

    @Override
    public final void handleError(HttpStatusException e) {
        delegate.handleError(e);
    }
}
