/*
 * Loads FiveAd banner layouts for a given slot ID, hands each one to a LineAdProduct and reloads
 * through the product's rotate. One AdLoader is created lazily and reused for every load by the
 * same creator instance, including the reloads that subclasses trigger from their rotate
 * callbacks. On load the caller's listener is told first, then impression and view-through events
 * are hooked up, then the layout is given to the product. Load errors call the product's restart
 * and report failure to the listener.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.five_corp.ad.AdLoader;
import com.five_corp.ad.AdSlotConfig;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdCustomLayoutEventListener;
import com.five_corp.ad.FiveAdErrorCode;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class LineAdCreator extends AdCreator {

    /**
     * Per-instance cache, built on the first call made while ads are allowed, from a fixed app ID
     * config.
     */
    private AdLoader adLoader = null;

    protected void createLineAdBanner(final Context context, final LineAdProduct product, final AdEventListener listener, String unitId) {
        // 広告を削除する設定でなければ
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if(adLoader == null) {
                adLoader = AdLoader.forConfig(context, new FiveAdConfig("YOUR_FIVE_APP_ID"));
            }
            if (adLoader != null) {
                LogUtil.s("FiveAd:loadBannerAd");

                // A new slot config is built for every load, so each rotation requests a fresh
                // layout for the same slot ID.
                AdSlotConfig adslotConfig = new AdSlotConfig(unitId);
                adLoader.loadBannerAd(adslotConfig, 0, new AdLoader.LoadBannerAdCallback() {
                    @Override
                    public void onLoad(FiveAdCustomLayout fiveAdCustomLayout) {
                        LogUtil.s("FiveAdLoadListener#onLoad");
                        try {
                            if (listener != null) {
                                listener.onReceiveAd();
                            }

                            // Each new layout gets its own event listener, so every reloaded
                            // layout goes on scheduling the next reload.
                            fiveAdCustomLayout.setEventListener(new FiveAdCustomLayoutEventListener() {
                                @Override
                                public void onViewError(FiveAdCustomLayout fiveAdCustomLayout, FiveAdErrorCode fiveAdErrorCode) {
                                    LogUtil.s("FiveAdLoadListener#onFiveAdLoadError: "+fiveAdErrorCode.name());
                                }

                                @Override
                                public void onImpression(FiveAdCustomLayout fiveAdCustomLayout) {
                                    LogUtil.s("FiveAdLoadListener#onImpression: "+fiveAdCustomLayout.getCreativeType().name());
                                    try {
                                        // 画像の場合一定時間後にロードしなおす。
                                        if(product != null) {
                                            // An image schedules a reload at impression using the
                                            // configured interval. A movie only calls
                                            // setRotateTime here and waits for view-through. Any
                                            // other creative type schedules nothing at impression.
                                            switch (fiveAdCustomLayout.getCreativeType()) {
                                                case IMAGE:
                                                    product.rotate(SettingsV4.getInstance().getConfig_linead_reload_interval());
                                                    break;
                                                case MOVIE:
                                                    product.setRotateTime();
                                                    break;
                                            }
                                        }

                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onViewThrough(FiveAdCustomLayout fiveAdCustomLayout) {
                                    LogUtil.s("FiveAdLoadListener#onViewThrough: "+fiveAdCustomLayout.getCreativeType().name());
                                    try {
                                        // 画像・動画の場合一定時間後にロードしなおす。
                                        if(product != null) {
                                            // View-through schedules a reload for any creative
                                            // type, so a movie is reloaded once it has been
                                            // watched through.
                                            product.rotate(SettingsV4.getInstance().getConfig_linead_reload_interval());
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // This shares one try block with the listener call, so an exception
                            // from onReceiveAd skips both attaching the event listener and handing
                            // the layout to the product.
                            product.setCustomLayout(fiveAdCustomLayout);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FiveAdErrorCode fiveAdErrorCode) {

                        LogUtil.s("FiveAdLoadListener#onFiveAdLoadError: "+fiveAdErrorCode.name());
                        try {
                            // restart runs before the listener is told; an exception in restart
                            // also skips the listener call.
                            product.restart();

                            if (listener != null) {
                                listener.onFailedToReceiveAd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }
}
