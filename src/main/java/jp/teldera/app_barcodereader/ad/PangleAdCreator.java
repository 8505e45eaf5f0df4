/*
 * Loads a 320x50 Pangle banner for a given ad unit and connects the SDK callbacks to an ad product
 * and an optional listener. Nothing is requested when the ad-deletion setting is on or the
 * application reports that Pangle may not request ads. On a load error the product is restarted
 * and the listener hears of the failure. On success only an interaction listener is attached, and
 * the banner reaches the product when the SDK reports it shown.
 */
package jp.teldera.app_barcodereader.ad;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class PangleAdCreator extends AdCreator {

    /**
     * The load is asynchronous, so the caller usually gets its product back before any callback
     * has filled it. listener may be null, and every use checks for that.
     */
    protected void createPangleAdBanner(PangleAdProduct product,
                                       final AdEventListener listener,
                                       String unitd) {

        // Both conditions must allow ads; if either fails the method returns without a request and
        // no callback ever fires, so the product stays empty.
        if (!SettingsV4.getInstance().getDeleteAdFlag() &&
                MyApplication.getMyApplication().canPangleRequestAds()) {

            PAGBannerAd.loadAd(unitd, new PAGBannerRequest(PAGBannerSize.BANNER_W_320_H_50), new PAGBannerAdLoadListener() {

                @Override
                public void onError(int code, String message) {
                    LogUtil.s("PAGBannerAdLoadListener#onError: code=" + code + ", message=" + message);
                    try {
                        // The product is restarted before the listener is told. An exception from
                        // either is printed and swallowed so it never propagates back into the SDK
                        // callback.
                        product.restart();
                        if (listener != null) {
                            listener.onFailedToReceiveAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdLoaded(PAGBannerAd bannerAd) {
                    // A null ad is dropped silently: the listener gets neither success nor
                    // failure.
                    if (bannerAd == null) {
                        return;
                    }
                    LogUtil.s("PAGBannerAdLoadListener#onAdLoaded");
                    try {
                        // Loading alone places nothing in the layout; the view is handed to the
                        // product only when onAdShowed fires.
                        bannerAd.setAdInteractionListener(new PAGBannerAdInteractionListener() {
                            @Override
                            public void onAdShowed() {
                                LogUtil.s("PAGBannerAdInteractionListener#onAdShowed");
                                try {
                                    if (listener != null) {
                                        listener.onReceiveAd();
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                // This runs outside the try, after the listener, so an exception
                                // thrown by the listener still lets the banner view be attached.
                                product.addBannerView(bannerAd);
                            }

                            @Override
                            public void onAdClicked() {
                                LogUtil.s("PAGBannerAdInteractionListener#onAdClicked");
                            }

                            @Override
                            public void onAdDismissed() {
                                LogUtil.s("PAGBannerAdInteractionListener#onAdDismissed");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
