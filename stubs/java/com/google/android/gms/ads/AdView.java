/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandIn;

/** A banner: a load puts the plain placeholder view in, then onAdLoaded/onAdImpression follow. */
public final class AdView extends FrameLayout {
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            if (adListener == null) return;
            if (!StandIn.fill) {
                adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
                return;
            }
            removeAllViews();
            AdSize size = adSize != null ? adSize : AdSize.BANNER;
            addView(StandIn.placeholder(getContext(), size.getWidth(), size.getHeight()));
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        removeAllViews();
    }
}
