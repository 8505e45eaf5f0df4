/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation.banner;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayBannerAdViewListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);

    void onAdLoadFailed(LevelPlayAdError error);

    default void onAdDisplayed(LevelPlayAdInfo adInfo) {}
}
