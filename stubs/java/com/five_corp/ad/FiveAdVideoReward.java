/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.app.Activity;

public class FiveAdVideoReward extends FullScreenFiveAd {
    private FiveAdVideoRewardEventListener eventListener;

    public FiveAdVideoReward(Activity activity, String slotId) {
        super(activity, slotId);
    }

    public void setEventListener(FiveAdVideoRewardEventListener listener) {
        eventListener = listener;
    }

    public boolean showAd() {
        FiveAdVideoRewardEventListener l = eventListener;
        if (l == null) return present(() -> {});
        return present(() -> l.onViewError(this, FiveAdErrorCode.INVALID_STATE),
                () -> l.onFullScreenOpen(this), () -> l.onImpression(this), () -> l.onPlay(this),
                () -> l.onViewThrough(this), () -> l.onReward(this), () -> l.onFullScreenClose(this));
    }
}
