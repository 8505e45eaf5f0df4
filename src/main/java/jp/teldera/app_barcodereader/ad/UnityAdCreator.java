/*
 * Shared setup for ironSource LevelPlay banners: a subclass creates a UnityAdProduct and calls
 * createUnityAdsBanner, which builds a BANNER-size layout, attaches a listener and starts loading
 * right away. When the load succeeds the listener hands the layout to the product, which places it
 * if its area is already known; on failure the product is restarted and the caller is told.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class UnityAdCreator extends AdCreator {
    /**
     * @param context Context
     * @param adProduct UnityAdProduct
     * @param adEventListener AdEventListener
     * @param placementId String
     */
    protected void createUnityAdsBanner(final Context context,
                                        final UnityAdProduct adProduct,
                                        final AdEventListener adEventListener,
                                        final String placementId) {
        // With ads turned off no layout is created or loaded, so the product never receives a
        // banner and its intoView adds nothing.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            return;
        }
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        IronSourceBannerLayout bannerLayout = IronSource.createBanner((Activity) context, ISBannerSize.BANNER);
        bannerLayout.setLevelPlayBannerListener(new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                // The caller is notified before the banner is attached, and an exception from its
                // listener is caught, so the attach below still happens.
                LogUtil.s("LevelPlayBannerListener#onAdLoaded");
                try {
                    if (adEventListener != null) {
                        adEventListener.onReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // banner表示
                adProduct.addBannerView((Activity) context, bannerLayout);
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                LogUtil.s("LevelPlayBannerListener#onAdLoadFailed: code=" + error.getErrorCode() + ", message=" + error.getErrorMessage());
                try {
                    // 対象の広告をロードするのに失敗したのでretryさせる
                    adProduct.restart();
                    if (adEventListener != null) {
                        adEventListener.onFailedToReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The remaining callbacks only write a log line and do not touch the product or the
            // caller's listener.
            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogUtil.s("LevelPlayBannerListener#onAdClicked");
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
                LogUtil.s("LevelPlayBannerListener#onAdLeftApplication");
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
                LogUtil.s("LevelPlayBannerListener#onAdScreenPresented");
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
                LogUtil.s("LevelPlayBannerListener#onAdScreenDismissed");
            }
        });
        // Loading starts as soon as the banner is created, not when the product's start is called.
        IronSource.loadBanner(bannerLayout, placementId);
    }
}
