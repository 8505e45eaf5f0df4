/* Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served here): only the members the app calls. A bid request answers with a bid. */
package com.amazon.device.ads;

import standin.StandIn;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];
    private boolean stopped;

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes != null ? sizes.clone() : new DTBAdSize[0];
    }

    public void setAutoRefresh(int seconds) {}

    public void loadAd(DTBAdCallback callback) {
        stopped = false;
        StandIn.post(() -> {
            if (stopped) return;
            if (sizes.length == 0 || !StandIn.fill) callback.onFailure(new AdError());
            else callback.onSuccess(new DTBAdResponse());
        });
    }

    public void stop() {
        stopped = true;
    }
}
