/*
 * Holds the views and clients for one nend ad and drives their lifecycle. A creator first fills it
 * with setView (banner, or native view plus client and callback). intoView then attaches those
 * views to a container. start, pause and resume load, pause or reload whichever ad is present, and
 * the isSrarted flag keeps the banner from being loaded or resumed twice. showInterstitial
 * displays a nend interstitial and records when one was shown in SettingsV4.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdView;

public class NendAdProduct extends AdProduct {
    private NendAdView bannerView;
    private View nativeView;
    private NendAdNativeClient nativeClient;
    private NendAdNativeClient.Callback nativeCallback;

    /**
     * True between a banner load or resume and the next pause. It only guards banner calls; native
     * reload ignores it.
     */
    private boolean isSrarted = false;

    @Override
    public void destroy() {
    }

    @Override
    public void intoView(View adArea) {
        if (adArea == null) return;
        // adArea must be a ViewGroup; any other View type fails this cast.
        this.adArea = (ViewGroup) adArea;
        // Clearing first stops repeat calls from stacking copies of the ad. If both views are set,
        // the banner is added before the native view.
        this.adArea.removeAllViews();

        if (bannerView != null) {
            this.adArea.addView(bannerView);
        }
        if (nativeView != null) {
            this.adArea.addView(nativeView);
        }
    }

    public void setView(NendAdView bannerView) {
        this.bannerView = bannerView;
    }

    public void setView(View nativeView, NendAdNativeClient nativeClient, NendAdNativeClient.Callback callback) {
        this.nativeClient = nativeClient;
        this.nativeView = nativeView;
        this.nativeCallback = callback;
    }

    @Override
    public int getAdNetwork() {
        return 2;
    }

    @Override
    public String getAdFormat() {
        // Returns "banner" whichever view is set, including when this product holds a native ad.
        return "banner";
    }

    @Override
    public void start() {
        // loadAd runs at most once until pause clears the flag, and never for a native-only
        // product.
        if (bannerView != null && !isSrarted) {
            bannerView.loadAd();
            isSrarted = true;
        }
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
        // When a banner exists, only the banner is paused, even if a native client is also set.
        if (bannerView != null) {
            try {
                bannerView.pause();
                // The flag is cleared only after a successful pause; if pause throws, it stays
                // true and resume skips the banner.
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nativeClient != null) {
            nativeClient.disableAutoReload();
        }
    }
    @Override
    public void resume() {
        // The else branch also runs when a banner exists but is already started. In that case a
        // set native client gets auto reload turned on.
        if (bannerView != null && !isSrarted) {
            try {
                bannerView.resume();
                isSrarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (nativeClient != null) {
            if (nativeCallback != null) {
                // Native auto reload restarts with a 30000 ms (30 s) interval, and only when a
                // callback was supplied through setView.
                nativeClient.enableAutoReload(30000L, nativeCallback);
            }
        }
    }
    @Override
    public void showInterstitial(Activity activity) {
        if (activity != null) {
            // A null activity skips everything. Otherwise nend reports the outcome, and only a
            // successful show updates settings.
            NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(activity);

            switch (result) {
                case AD_SHOW_SUCCESS:
                    try {
                        // Stores the time of this successful show and saves it. A failing save is
                        // logged without undoing the show.
                        SettingsV4.getInstance().setAftercomment_intertitial_ad_timestamp(System.currentTimeMillis());
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case AD_LOAD_INCOMPLETE:
                case AD_DOWNLOAD_INCOMPLETE:
                    // ロードや表示が未完了の場合、次の表示タイミングですぐに表示を試みる
                    setShowImmediately(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showReward() {
    }
}
