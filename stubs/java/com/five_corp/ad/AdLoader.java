/* Stand-in for the LINE Ads Network / Five SDK (com.five_corp.ad, not served here): only the members the app calls. */
package com.five_corp.ad;

import android.content.Context;

import standin.StandIn;

public class AdLoader {
    private final Context context;

    private AdLoader(Context context) {
        this.context = context;
    }

    public static AdLoader forConfig(Context context, FiveAdConfig config) {
        FiveAd.initialize(context, config);
        return new AdLoader(context);
    }

    public void loadBannerAd(AdSlotConfig slotConfig, int widthPx, LoadBannerAdCallback callback) {
        StandIn.post(() -> {
            if (StandIn.fill) callback.onLoad(new FiveAdCustomLayout(context, slotConfig.slotId, widthPx));
            else callback.onError(FiveAdErrorCode.NO_AD);
        });
    }

    public interface LoadBannerAdCallback {
        void onLoad(FiveAdCustomLayout ad);

        void onError(FiveAdErrorCode errorCode);
    }
}
