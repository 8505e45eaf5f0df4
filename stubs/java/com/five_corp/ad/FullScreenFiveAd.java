/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.app.Activity;

import standin.StandIn;

/**
 * What the stand-in interstitial and video reward share: loadAdAsync answers on the main looper, and
 * showAd runs open, impression, play, (reward,) view-through, close, as when the ad is watched to the end.
 */
abstract class FullScreenFiveAd implements FiveAdInterface {
    private FiveAdLoadListener loadListener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    FullScreenFiveAd(Activity activity, String slotId) {}

    public void setLoadListener(FiveAdLoadListener listener) {
        loadListener = listener;
    }

    public void loadAdAsync() {
        state = FiveAdState.LOADING;
        StandIn.post(() -> {
            state = StandIn.fill ? FiveAdState.LOADED : FiveAdState.ERROR;
            if (loadListener == null) return;
            if (state == FiveAdState.LOADED) loadListener.onFiveAdLoad(this);
            else loadListener.onFiveAdLoadError(this, FiveAdErrorCode.NO_AD);
        });
    }

    public FiveAdState getState() {
        return state;
    }

    /** Returns false (and reports a view error) unless the ad is loaded. */
    boolean present(Runnable error, Runnable... steps) {
        if (state != FiveAdState.LOADED) {
            StandIn.post(error);
            return false;
        }
        state = FiveAdState.SHOWING;
        StandIn.post(steps);
        StandIn.post(() -> state = FiveAdState.CLOSED);
        return true;
    }
}
