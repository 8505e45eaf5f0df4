/*
 * Manages one picture-in-picture ad. load replaces any previous ad and requests a new one, show
 * places it at the top-right corner once it has loaded, and hide and destroy act on the current
 * instance. A loaded flag gates show; only the load callback sets it, and load and destroy clear
 * it. Non-production builds request a test unit instead of the production unit. The delete-ad
 * setting blocks both loading and showing.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

import com.google.ads.noninterruptive.pictureinpicturead.PictureInPictureAd;
import com.google.ads.noninterruptive.pictureinpicturead.PictureInPictureAdEventCallback;
import com.google.ads.noninterruptive.pictureinpicturead.PictureInPictureAdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobPictureInPictureAdManager {

    private PictureInPictureAd pipAd;
    private boolean isLoadedAd = false;
    public static final String UNITID_BANNER = "<ADMOB_PIP_UNIT_ID>";
    private static final String UNITID_BANNER_TEST = "ca-app-pub-3940256099942544/9214589741";

    public void load(Activity activity) {
        if (activity == null) {
            return;
        }
        // The previous ad is destroyed and marked unloaded before the settings check, so a load
        // that then returns early leaves nothing showable.
        if (pipAd != null) {
            pipAd.destroy();
        }
        isLoadedAd = false;

        if (SettingsV4.getInstance().getDeleteAdFlag()
                || !MyApplication.getMyApplication().canAdmobRequestAds()) {
            return;
        }
        // Uses the test unit id outside production.
        String unitid = ConnectConfig.isProductuon() ? UNITID_BANNER : UNITID_BANNER_TEST;
        PictureInPictureAdLoadCallback loadCallback = new PictureInPictureAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                LogUtil.s("PictureInPictureAdLoadCallback#onAdLoaded");
                // Only a successful load sets the flag; a failed load leaves it false, so show
                // does nothing.
                isLoadedAd = true;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                LogUtil.s("PictureInPictureAdLoadCallback#onAdFailedToLoad: "+ adError.getCode() +" "+ adError.getMessage());
            }
        };
        PictureInPictureAdEventCallback eventCallback = new PictureInPictureAdEventCallback() {
            @Override
            public void onAdHidden() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdHidden");
            }

            @Override
            public void onAdDestroyed() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdDestroyed");
            }

            @Override
            public void onAdClicked() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdClicked");
            }

            @Override
            public void onAdOpened() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdOpened");
            }

            @Override
            public void onAdClosed() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdOpened");
            }

            @Override
            public void onAdImpression() {
                LogUtil.s("PictureInPictureAdEventCallback#onAdImpression");
            }

            @Override
            public void onAdPaid(AdValue adValue) {
                LogUtil.s("PictureInPictureAdEventCallback#onAdPaid");
            }
        };
        // A new instance is created for each load, so every request starts from a fresh ad object.
        pipAd = new PictureInPictureAd(activity, false);
        AdRequest adRequest = new AdRequest.Builder().build();
        pipAd.load(unitid, adRequest, loadCallback, eventCallback);
    }

    public void show(Activity activity) {
        if (SettingsV4.getInstance().getDeleteAdFlag()
                || activity == null) {
            return;
        }
        // Library exceptions are logged rather than thrown, so a show or hide never interrupts the
        // calling screen.
        try {
            // Calls made before the load callback fires, or after a failed load, do nothing.
            if (pipAd != null && isLoadedAd) {
                LogUtil.s("PictureInPictureAd#show");
                pipAd.show(activity, PictureInPictureAd.AdPosition.TOP_RIGHT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hide keeps the loaded flag, so a later show calls show on the same ad again.
     */
    public void hide() {
        try {
            if (pipAd != null) {
                LogUtil.s("PictureInPictureAd#hide");
                pipAd.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroy() {
        try {
            if (pipAd != null) {
                LogUtil.s("PictureInPictureAd#destroy");
                pipAd.destroy();
                pipAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if destroy threw, so show does nothing until the next successful load.
        isLoadedAd = false;
    }
}
