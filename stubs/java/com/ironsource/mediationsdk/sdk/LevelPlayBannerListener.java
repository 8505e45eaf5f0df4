/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;

public interface LevelPlayBannerListener {
    void onAdLoaded(AdInfo adInfo);

    void onAdLoadFailed(IronSourceError error);

    void onAdClicked(AdInfo adInfo);

    void onAdLeftApplication(AdInfo adInfo);

    void onAdScreenPresented(AdInfo adInfo);

    void onAdScreenDismissed(AdInfo adInfo);
}
