/*
 * Loads an AdMob squeeze-back ad and shows it as soon as it arrives, unless the user's remove-ads
 * setting is on. load builds a load callback and an event callback and hands both to
 * SqueezeBackAd.load. The load callback stores the delivered ad in the squeezeBackAd field and
 * then calls show, which reads that field. destroy releases the stored ad and clears the field, so
 * a later show does nothing until another load succeeds. The event callbacks only log.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

import com.google.ads.noninterruptive.squeezebackad.SqueezeBackAd;
import com.google.ads.noninterruptive.squeezebackad.SqueezeBackAdEventCallback;
import com.google.ads.noninterruptive.squeezebackad.SqueezeBackAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobSqueezeBackAdManager {

    private static final String UNITID_NATIVE = "YOUR_ADMOB_AD_UNIT_ID";

    /**
     * Set only by a successful load and cleared by destroy; show does nothing while it is null.
     */
    private SqueezeBackAd squeezeBackAd = null;

    /**
     * Requests nothing when ads are removed or the application says AdMob may not request ads; no
     * callback runs in either case.
     */
    public void load(Activity activity) {
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if (MyApplication.getMyApplication().canAdmobRequestAds()) {
                LogUtil.s("AdmobSqueezeBackAdManager#load");

                SqueezeBackAdLoadCallback squeezeBackAdLoadCallback = new SqueezeBackAdLoadCallback() {

                    @Override
                    public void onAdLoaded(SqueezeBackAd ad) {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdLoadCallback#onAdLoaded");
                        // Stored before show runs, because show reads the field rather than this
                        // parameter.
                        squeezeBackAd = ad;
                        show();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load leaves any earlier ad in the field untouched and does not
                        // retry.
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdLoadCallback#onAdFailedToLoad: code=" + loadAdError.getCode() + ", message=" + loadAdError.getMessage());
                    }
                };

                SqueezeBackAdEventCallback squeezeBackAdEventCallback = new SqueezeBackAdEventCallback() {
                    @Override
                    public void onAdShown() {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdShown");
                    }

                    @Override
                    public void onAdHidden() {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdHidden");
                    }

                    @Override
                    public void onAdDestroyed() {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdDestroyed");
                    }

                    @Override
                    public void onAdClicked() {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdClicked");
                    }

                    @Override
                    public void onAdImpression() {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdImpression");
                    }

                    @Override
                    public void onAdPaid(AdValue adValue) {
                        LogUtil.s("AdmobSqueezeBackAdManager SqueezeBackAdEventCallback#onAdPaid");
                    }
                };

                SqueezeBackAd.load(activity, UNITID_NATIVE, new AdRequest.Builder().build(), null, squeezeBackAdLoadCallback, squeezeBackAdEventCallback);
            }
        }
    }

    public void show() {
        // The remove-ads flag is checked again here because show is public and the flag may have
        // been switched on after load was called.
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            LogUtil.s("AdmobSqueezeBackAdManager#show");
            if (squeezeBackAd != null) {
                // スクイーズバック広告をユーザーに表示
                squeezeBackAd.show();
            }
        }
    }

    public void destroy() {
        LogUtil.s("AdmobSqueezeBackAdManager#destroy");
        // Nulling after destroy keeps show and a second destroy from touching the released ad.
        if (squeezeBackAd != null) {
            squeezeBackAd.destroy();
            squeezeBackAd = null;
        }
    }
}
