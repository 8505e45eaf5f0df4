/* Stand-in for the Pangle mediation adapter of Google Mobile Ads (com.google.ads.mediation:pangle, not served here): keeps the consent it is given. */
package com.google.ads.mediation.pangle;

public final class PangleMediationAdapter {
    private static int paConsent = -1;

    private PangleMediationAdapter() {}

    public static void setPAConsent(int consent) {
        paConsent = consent;
    }

    public static int getPAConsent() {
        return paConsent;
    }
}
