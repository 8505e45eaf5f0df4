/* Stand-in for Unity LevelPlay (com.unity3d.mediation; the served mediation-sdk needs its ad servers, which no run here may reach): only the members the app calls. */
package com.unity3d.mediation.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;

import standin.StandIn;

/** A banner: a load puts the plain placeholder view in, then onAdLoaded/onAdDisplayed follow. */
public class LevelPlayBannerAdView extends FrameLayout {
    private final String adUnitId;
    private final Config config;
    private LevelPlayBannerAdViewListener listener;
    private boolean destroyed;

    public LevelPlayBannerAdView(Context context, String adUnitId, Config config) {
        super(context);
        this.adUnitId = adUnitId;
        this.config = config != null ? config : new Config.Builder().build();
    }

    public void setBannerListener(LevelPlayBannerAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.post(() -> {
            if (destroyed || listener == null) return;
            if (!StandIn.fill) {
                listener.onAdLoadFailed(new LevelPlayAdError(509, "No fill"));
                return;
            }
            LevelPlayAdSize size = config.adSize;
            removeAllViews();
            addView(StandIn.placeholder(getContext(), size.getWidth(), size.getHeight()));
            LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, "unity");
            listener.onAdLoaded(info);
            listener.onAdDisplayed(info);
        });
    }

    public void pauseAutoRefresh() {}

    public void resumeAutoRefresh() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public static class Config {
        final LevelPlayAdSize adSize;

        private Config(LevelPlayAdSize adSize) {
            this.adSize = adSize;
        }

        public static class Builder {
            private LevelPlayAdSize adSize = LevelPlayAdSize.BANNER;

            public Builder setAdSize(LevelPlayAdSize adSize) {
                this.adSize = adSize;
                return this;
            }

            public Config build() {
                return new Config(adSize);
            }
        }
    }
}
