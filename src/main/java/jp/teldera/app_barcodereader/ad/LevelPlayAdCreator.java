/*
 * Builds a LevelPlay banner view for a given unit ID and attaches it to a LevelPlayAdProduct;
 * subclasses supply the unit ID. The view is only created here. It loads when the product's start
 * calls loadAd. Load results come back through the banner listener, which forwards them to the
 * caller's AdEventListener.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayAdSize;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class LevelPlayAdCreator extends AdCreator {
    /**
     * When ads are removed or LevelPlay may not request ads, the product gets no view, so its
     * start does nothing and its intoView adds no banner.
     */
    protected void createLevelPlayBanner(final Context context, final LevelPlayAdProduct product, final AdEventListener listener, String unitId) {
        // 広告を削除する設定でなければ
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if(MyApplication.getMyApplication().canLevelPlayRequestAds()) {

                // 動的広告バナーサイズを取得します。
                LevelPlayAdSize levelPlayAdSize = LevelPlayAdSize.createAdaptiveAdSize(context);
                // createAdaptiveAdSize can yield null; the fixed BANNER size then takes its place,
                // so the config always has a size.
                if (levelPlayAdSize == null) {
                    // フォールバックのバナーサイズを使用します。
                    levelPlayAdSize = LevelPlayAdSize.BANNER;
                }
                // バナーを作成します。
                LevelPlayBannerAdView.Config config = new LevelPlayBannerAdView.Config.Builder()
                        .setAdSize(levelPlayAdSize)
                        .build();
                final LevelPlayBannerAdView bannerAdView = new LevelPlayBannerAdView(context, unitId, config);

                bannerAdView.setBannerListener(new LevelPlayBannerAdViewListener() {


                    @Override
                    public void onAdLoaded(LevelPlayAdInfo adInfo) {
                        LogUtil.s("LevelPlayBannerAdViewListener#onAdLoaded: network="+adInfo.getAdNetwork());
                        try {
                            // listener may be null, in which case a load only logs.
                            if (listener != null) {
                                listener.onReceiveAd();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdLoadFailed(LevelPlayAdError adError) {
                        LogUtil.s("LevelPlayBannerAdViewListener#onAdLoadFailed: code="+adError.getErrorCode()+", message="+adError.getErrorMessage());
                        try {
                            // 失敗イベントを処理してください。
                            product.restart();
                            if (listener != null) {
                                listener.onFailedToReceiveAd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });

                // The view reaches the product only after its listener is set, so a load started
                // through the product's start reports back here.
                product.setView(bannerAdView);
            }
        }
    }
}
