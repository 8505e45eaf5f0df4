/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.app.Activity;

import standin.StandIn;

/**
 * What the stand-in interstitial, rewarded and app-open ads share: a load answers on the main looper,
 * and a show runs showed, impression, (reward,) dismissed, one after the other, as the real full-screen
 * ad does when its viewer watches it to the end and closes it.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    protected static <T> void answer(AdLoadCallback<T> callback, T ad) {
        StandIn.post(() -> {
            if (StandIn.fill) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(LoadAdError.NO_FILL);
        });
    }

    protected void present(Activity activity, Runnable reward) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) callback = new FullScreenContentCallback() {};
        final FullScreenContentCallback cb = callback;
        if (shown) {
            StandIn.post(() -> cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads")));
            return;
        }
        shown = true;
        StandIn.post(cb::onAdShowedFullScreenContent, cb::onAdImpression,
                reward != null ? reward : () -> {}, cb::onAdDismissedFullScreenContent);
    }
}
