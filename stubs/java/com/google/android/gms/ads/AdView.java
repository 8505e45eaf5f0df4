/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.StandIn;

/** A banner: a load puts the plain placeholder view in, then onAdLoaded/onAdImpression follow. */
public final class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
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

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        removeAllViews();
    }
}
