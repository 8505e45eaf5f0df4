/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdInterstitial extends FullScreenFiveAd {
    private FiveAdInterstitialEventListener eventListener;

    public FiveAdInterstitial(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setEventListener(FiveAdInterstitialEventListener listener) {
        eventListener = listener;
    }

    public boolean showAd() {
        FiveAdInterstitialEventListener l = eventListener;
        if (l == null) return present(() -> {});
        return present(() -> l.onViewError(this, FiveAdErrorCode.INVALID_STATE),
                () -> l.onFullScreenOpen(this), () -> l.onImpression(this), () -> l.onPlay(this),
                () -> l.onViewThrough(this), () -> l.onFullScreenClose(this));
    }
}
