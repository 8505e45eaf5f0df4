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
    public enum AD_UNIT { REWARDED_VIDEO }

    private static final class Rewarded {
        LevelPlayRewardedVideoListener listener;
        boolean initialized;
        boolean available;
    }

    private static Rewarded rewarded() {
        return StandIn.perProcess(IronSource.class, Rewarded::new);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        for (AD_UNIT unit : adUnits) {
            if (unit == AD_UNIT.REWARDED_VIDEO && !rewarded().initialized) {
                rewarded().initialized = true;
                loadRewardedVideo();
            }
        }
    }

    private static void loadRewardedVideo() {
        StandIn.post(() -> {
            Rewarded r = rewarded();
            if (!StandIn.fill) {
                if (r.listener != null) r.listener.onAdUnavailable();
                return;
            }
            r.available = true;
            if (r.listener != null) r.listener.onAdAvailable(new AdInfo("ironSource"));
        });
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewarded().listener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewarded().available;
    }

    public static void showRewardedVideo(String placementName) {
        final LevelPlayRewardedVideoListener listener = rewarded().listener;
        if (listener == null) return;
        final AdInfo adInfo = new AdInfo("ironSource");
        if (!rewarded().available) {
            StandIn.post(() -> listener.onAdShowFailed(new IronSourceError(IronSourceError.ERROR_RV_SHOW_CALLED_WRONG_STATE, "No ads to show"), adInfo));
            return;
        }
        rewarded().available = false;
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
