/*
 * Loads and shows a single app-open ad, holding at most one loaded ad and reporting the end of the
 * ad flow through OpenAdShowListener.onComplete. load sends a request unless one is pending, an ad
 * is already held, ads are turned off or requests are not allowed. show displays the held ad,
 * waits for a pending load to finish, or completes at once. Three flags coordinate this: loading,
 * showing, and waiting for a load to finish. The held ad is dropped on dismissal or on a show
 * failure, so load must be called again for the next one.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobOpenAdManager {

    private AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    private boolean isWaitingAd = false;
    private static final String UNITID_OPENAD = "<ADMOB_OPENAD_UNIT_ID>";
    private OpenAdShowListener listener;

    /**
     * アプリ起動広告読み込み
     * @param activity
     */
    public void load(Activity activity) {
        // Do not load ad if there is an unused ad or one is already loading.
        if (isLoadingAd || appOpenAd != null || SettingsV4.getInstance().getDeleteAdFlag()
                || !MyApplication.getMyApplication().canAdmobRequestAds()) {
            return;
        }
        // Set before the request so that a second load, or a show during loading, sees the pending
        // state.
        isLoadingAd = true;
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        LogUtil.s("AppOpenAdLoadCallback#onAdLoaded: isWaitingAd="+ isWaitingAd);
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // A show that arrived during loading is finished here, using the activity
                        // passed to load rather than the one given to show.
                        if (isWaitingAd) {
                            isWaitingAd = false;
                            show(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.s("AppOpenAdLoadCallback#onAdFailedToLoad: "+ loadAdError.getMessage());
                        isLoadingAd = false;
                        // A waiting show gets onComplete on failure so its caller is not left
                        // waiting; when no show is waiting, nothing is reported.
                        if (isWaitingAd) {
                            isWaitingAd = false;
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, UNITID_OPENAD, request, loadCallback);
    }

    /**
     * アプリ起動広告表示
     * @param activity
     */
    public void show(final Activity activity) {
        // The listener is called here without a null check, so setListener must run before show.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            listener.onComplete();
            return;
        }
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            return;
        }

        if (isLoadingAd) {
            // Deferred: once the request finishes, onAdLoaded shows the ad or onAdFailedToLoad
            // completes the flow.
            isWaitingAd = true;
            return;
        }

        if (appOpenAd == null) {
            listener.onComplete();
            return;
        }

        // Set before showing so that repeated show calls return early until dismissal or a show
        // failure clears it.
        isShowingAd = true;
        appOpenAd.setFullScreenContentCallback(
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        LogUtil.s("FullScreenContentCallback#onAdDismissedFullScreenContent");
                        appOpenAd = null;
                        isShowingAd = false;
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        LogUtil.s("FullScreenContentCallback#onAdFailedToShowFullScreenContent: "+ adError.getMessage());
                        appOpenAd = null;
                        isShowingAd = false;
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        LogUtil.s("FullScreenContentCallback#onAdShowedFullScreenContent");
                    }

                    @Override
                    public void onAdImpression() {
                        LogUtil.s("FullScreenContentCallback#onAdImpression");
                    }
                });
        appOpenAd.show(activity);
    }

    public void setListener(OpenAdShowListener listener) {
        this.listener = listener;
    }

    public interface OpenAdShowListener {
        void onComplete();
    }
}
