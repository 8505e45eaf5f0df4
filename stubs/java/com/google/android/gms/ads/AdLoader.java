/* Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

import standin.StandIn;

/** Loads a native ad: the placeholder native ad, then onAdLoaded... as the real loader does. */
public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
        adListener = builder.adListener != null ? builder.adListener : new AdListener() {};
    }

    public void loadAd(AdRequest request) {
        StandIn.post(() -> {
            if (!StandIn.fill) {
                adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
                return;
            }
            if (nativeListener != null) nativeListener.onNativeAdLoaded(NativeAd.placeholder());
            adListener.onAdLoaded();
            adListener.onAdImpression();
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
