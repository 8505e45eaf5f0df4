/*
 * Shared setup for RakutenADBannerView banners: subclasses create a RakutenAdProduct and call
 * createRakutenAdBanner, which builds the view with a location ID and size, attaches a listener
 * and stores the view on the product. The banner is not loaded here; RakutenAdProduct.start calls
 * load, and the listener later reports success or failure to the caller's AdEventListener.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdViewListener;
import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.RakutenADBannerView;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class RakutenAdCreator extends AdCreator {
    /**
     * @param context Context
     * @param adProduct RakutenAdProduct
     * @param adEventListener AdEventListener
     * @param locationId String
     * @param rAdSize RAdSize サイズ
     */
    protected void createRakutenAdBanner(
            final Context context,
            final RakutenAdProduct adProduct,
            final AdEventListener adEventListener,
            final String locationId,
            final RAdSize rAdSize) {
        // When ads have been turned off in settings no view is built, so the product's banner view
        // stays null and its start and intoView calls add or load nothing.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            return;
        }
        RakutenADBannerView rakutenADBannerView = new RakutenADBannerView(context);
        rakutenADBannerView.setLocationId(locationId);
        rakutenADBannerView.setSize(rAdSize);
        // Any exception thrown by the caller's listener is caught and printed inside both
        // callbacks, so a listener failure never propagates back into the SDK callback.
        rakutenADBannerView.setListener(new RakutenAdViewListener() {
            @Override
            public void didReceiveAd() {
                try {
                    if (adEventListener != null) {
                        adEventListener.onReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void didFailedToReceiveAd(String message, int code) {
                LogUtil.s("RakutenAdViewListener#didFailedToReceiveAd: code=" + code + ", message=" + message);
                try {
                    // restart is called on the product before the listener hears about the
                    // failure, so the product's reaction runs even when no listener was given.
                    adProduct.restart();
                    if (adEventListener != null) {
                        // 対象の広告をロードするのに失敗
                        adEventListener.onFailedToReceiveAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Handing the view over is the final step; the product owns it from here and drops it in
        // destroy.
        adProduct.setBannerView(rakutenADBannerView);
    }
}
