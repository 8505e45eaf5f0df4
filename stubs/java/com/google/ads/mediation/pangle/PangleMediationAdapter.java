/* Stand-in for the Pangle mediation adapter of Google Mobile Ads (com.google.ads.mediation:pangle, not served here). */
package com.google.ads.mediation.pangle;

public final class PangleMediationAdapter {
    private PangleMediationAdapter() {}

    public static void setPAConsent(int consent) {}
}
