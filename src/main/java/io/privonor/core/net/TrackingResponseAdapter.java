package io.privonor.core.net;

import org.json.JSONObject;

public final class TrackingResponseAdapter
        extends BackendResponseHandler {

    public final S2sTrackingResponseHandler target;

    public TrackingResponseAdapter(S2sTrackingResponseHandler trgt) {
        this.target = trgt;
    }

    /**
     * Forwards both results unchanged to target. Nothing is filtered, retried or logged here.
     */
    @Override
    public final void handleJsonObject(JSONObject jo) {
        target.handleJsonObject(jo);
    }

    @Override
    public final void handleError(HttpStatusException e) {
        target.handleError(e);
    }
}
