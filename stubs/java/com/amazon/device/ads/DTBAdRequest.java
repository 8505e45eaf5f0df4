/* Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served here): only the members the app calls. A bid request answers with a bid for its first size. */
package com.amazon.device.ads;

import standin.StandIn;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];
    private int autoRefreshSeconds;
    private boolean stopped;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes != null ? sizes.clone() : new DTBAdSize[0];
    }

    public void setAutoRefresh(int seconds) {
        autoRefreshSeconds = seconds;
    }

    public int getAutoRefresh() {
        return autoRefreshSeconds;
    }

    public void loadAd(DTBAdCallback callback) {
        stopped = false;
        StandIn.post(() -> {
            if (stopped) return;
            if (sizes.length == 0) callback.onFailure(new AdError(AdError.ErrorCode.REQUEST_ERROR, "No sizes set"));
            else if (!StandIn.fill) callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
            else callback.onSuccess(new DTBAdResponse(sizes[0]));
        });
    }

    public void stop() {
        stopped = true;
    }
}
