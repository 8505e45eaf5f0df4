/* Stand-in for the AdMob mediation adapter of Google Mobile Ads (not served here): the class is only named as the key of network extras. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
