/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation.rewarded;

import android.app.Activity;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

import standin.StandIn;

/** Loads at once; a show runs displayed, rewarded, closed, as when the video is watched to the end. */
public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (listener == null) return;
            if (!StandIn.fill) {
                listener.onAdLoadFailed(new LevelPlayAdError(509, "No fill"));
                return;
            }
            ready = true;
            listener.onAdLoaded(info());
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        if (listener == null) return;
        if (!ready) {
            StandIn.post(() -> listener.onAdDisplayFailed(new LevelPlayAdError(1023, "Show called when no ad is ready"), info()));
            return;
        }
        ready = false;
        StandIn.post(() -> listener.onAdDisplayed(info()),
                () -> listener.onAdRewarded(new LevelPlayReward("Virtual Item", 1), info()),
                () -> listener.onAdClosed(info()));
    }

    private LevelPlayAdInfo info() {
        return new LevelPlayAdInfo(adUnitId, "unity");
    }
}
