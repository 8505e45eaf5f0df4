/* Stand-in for Amazon Publisher Services (com.amazon.device.ads, not served here): only the members the app calls. A bid request answers with a bid for its first size. */
package com.amazon.device.ads;

public class DTBAdResponse {
    private final DTBAdSize adSize;

    DTBAdResponse(DTBAdSize adSize) {
        this.adSize = adSize;
    }

    public DTBAdSize getDTBAdSize() {
        return adSize;
    }
}
