/* Stand-in for the ironSource mediation SDK (com.ironsource.mediationsdk; the served com.unity3d.ads-mediation:mediation-sdk 9.0.0 lacks this legacy API, and the SDK needs its ad servers): only the members the app calls. */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import standin.StandIn;

/**
 * Rewarded video: after init the video loads (onAdAvailable); a show runs opened, rewarded, closed,
 * then the next video loads. Banners show the plain placeholder.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER, NATIVE_AD }

    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    private static boolean rewardedVideoInitialized;
    private static boolean rewardedVideoAvailable;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO && !rewardedVideoInitialized) {
                rewardedVideoInitialized = true;
                loadRewardedVideo();
            }
        }
    }

    private static void loadRewardedVideo() {
        StandIn.post(() -> {
            if (!StandIn.fill) {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdUnavailable();
                return;
            }
            rewardedVideoAvailable = true;
            if (rewardedVideoListener != null) rewardedVideoListener.onAdAvailable(new AdInfo("ironSource"));
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo(String placementName) {
        final LevelPlayRewardedVideoListener listener = rewardedVideoListener;
        if (listener == null) return;
        final AdInfo adInfo = new AdInfo("ironSource");
        if (!rewardedVideoAvailable) {
            StandIn.post(() -> listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_RV_SHOW_CALLED_WRONG_STATE, "No ads to show"), adInfo));
            return;
        }
        rewardedVideoAvailable = false;
        StandIn.post(() -> listener.onAdOpened(adInfo),
                () -> listener.onAdRewarded(new Placement(placementName), adInfo),
                () -> listener.onAdClosed(adInfo),
                IronSource::loadRewardedVideo);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        banner.load();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
