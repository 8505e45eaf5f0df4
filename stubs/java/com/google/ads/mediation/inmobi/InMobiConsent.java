/* Stand-in for the InMobi mediation adapter's consent holder (com.google.ads.mediation:inmobi, not served here). */
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public final class InMobiConsent {
    private InMobiConsent() {}

    public static void updateGDPRConsent(JSONObject consent) {}
}
