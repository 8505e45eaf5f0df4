/*
 * Wraps one AdMob banner or native ad view for a screen's ad area, loading it once through start
 * and pausing, resuming or destroying it along with the host's lifecycle. A creator hands in the
 * view through setView or setNativeView, and optionally a collapsible type and a load timestamp,
 * before start is called. The started flag is set by start and cleared by pause and destroy, which
 * keeps loadAd from running twice. resume uses the age of loadTimestamp to choose between resuming
 * the paused banner and reloading it. The delete-ad setting suppresses loading, display and
 * interstitials.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobMediationProduct extends AdProduct {

    /**
     * Reload age in milliseconds: 1,800,000 ms is 30 minutes in production, and resume divides it
     * by 10, giving 3 minutes otherwise.
     */
    private static final int TIMEOUT_MILLIS = 1800000;
    public static final String[] TEST_DEVICES = {
            "EE0BB754F18EEDD4C057310263D14DD1",
            "6D8CA6B3D77D31E7335409103320485F",
            "FC400F9620C867C7DE74353FCE850523",
    };
    private AdView bannerView;
    private NativeAdView nativeView;
    private AdLoader nativeLoader;
    private InterstitialAd interstitialAd;
    private String collapsibleType;

    /**
     * Set by setLoadTimestamp; while it is 0, resume neither resumes nor reloads, because 0 plus
     * the timeout is already in the past.
     */
    private long loadTimestamp;

    //------------------------------------------------------------------------------------------
    //Public Method
    //------------------------------------------------------------------------------------------
    @Override
    public void intoView(View view) {
        // A null view is ignored and leaves the previous ad area in place.
        if (view != null) {
            adArea = (ViewGroup) view;
            // The height is applied before the delete-ad check, so the area gets its size even
            // when it is then hidden.
            if (intoHeight > 0) {
                updateHeight(intoHeight);
            }
            if (SettingsV4.getInstance().getDeleteAdFlag()) {
                adArea.setVisibility(View.GONE);
                return;
            }
            // Clearing the area first keeps repeated calls with the same area from stacking
            // copies; a banner takes precedence over a native view when both are set.
            adArea.removeAllViews();
            if (bannerView != null) {
                adArea.addView(bannerView);
            } else if (nativeView != null) {
                adArea.addView(nativeView);
            }
        }
    }

    @Override
    public String getAdFormat() {
        // Reports "banner" or "native" in the same priority intoView uses, or null when neither
        // view has been set.
        return bannerView != null ? "banner" : nativeView != null ? "native" : null;
    }

    @Override
    public int getAdNetwork() {
        return 1;
    }

    @Override
    public void start() {
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if (bannerView != null) {
                // The started flag makes repeated start calls do nothing until pause or destroy
                // clears it.
                if (!isSrarted) {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // collapsible バナーの展開位置を指定
                    if ("top".equals(collapsibleType) || "bottom".equals(collapsibleType)) {
                        Bundle extras = new Bundle();
                        extras.putString("collapsible", collapsibleType);
                        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    AdRequest adRequest = adRequestBuilder.build();
                    bannerView.loadAd(adRequest);
                    isSrarted = true;
                }
            } else if (nativeLoader != null && !isSrarted) {
                nativeLoader.loadAd(new AdRequest.Builder().build());
                isSrarted = true;
            }
        }
    }


    @Override
    public void stop() {
    }

    @Override
    public void resume() {
        if (bannerView != null) {
            // Acts only while paused, since pause clears the flag, and only while the banner still
            // exists.
            if (!isSrarted) {
                try {
                    int timeoutMillis = ConnectConfig.isProductuon() ? TIMEOUT_MILLIS : TIMEOUT_MILLIS/10;
                    // Example in production with loadTimestamp 1,000,000 and a timeout of
                    // 1,800,000: at now 2,000,000 the sum 2,800,000 is still ahead, so the banner
                    // is just resumed; at now 3,000,000 it has passed, so the branch below
                    // reloads.
                    if (loadTimestamp + timeoutMillis > System.currentTimeMillis()) {
                        // ロードしてからある程度時間がたたないとリロードしない
                        LogUtil.s("AdmobMediationProduct#resume: resume loadTimestamp="+ loadTimestamp
                                +", timeoutMillis="+ timeoutMillis
                                +", now="+ System.currentTimeMillis());
                        bannerView.resume();
                        isSrarted = true;
                    } else if (loadTimestamp > 0){
                        LogUtil.s("AdmobMediationProduct#resume: reload loadTimestamp="+ loadTimestamp
                                +", timeoutMillis="+ timeoutMillis
                                +", now="+ System.currentTimeMillis());
                        if (bannerView != null) {
                            // The paused view is resumed before start issues a new loadAd on the
                            // same bannerView.
                            bannerView.resume();
                        }
                        // After this reload, later resumes do nothing until setLoadTimestamp
                        // records a new load time.
                        loadTimestamp = 0;
                        start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void pause() {
        if (bannerView != null) {
            try {
                // Clearing the flag lets the next resume decide between resuming and reloading.
                bannerView.pause();
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            try {
                bannerView.destroy();
                isSrarted = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nulling the views makes later start, pause and resume calls do nothing and makes
            // getAdFormat return null.
            bannerView = null;
        }
        if (nativeView != null) {
            nativeView.destroy();
            nativeView = null;
            nativeLoader = null;
            isSrarted = false;
        }
        interstitialAd = null;
        // A reused instance must be given a new load time before resume will reload it.
        loadTimestamp = 0;
    }

    //------------------------------------------------------------------------------------------
    //Setter
    //------------------------------------------------------------------------------------------
    protected void setView(AdView view) {
        bannerView = view;
    }
    protected void setNativeView(NativeAdView view, AdLoader loader) {
        nativeView = view;
        nativeLoader = loader;
    }
    protected void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }

    @Override
    public void showInterstitial(Activity activity) {
        // An interstitial is shown once; later calls do nothing until another one loads.
        if (activity != null && interstitialAd != null && !SettingsV4.getInstance().getDeleteAdFlag()) {
            interstitialAd.show(activity);
            interstitialAd = null;
        }
    }

    /**
     * Expects a System.currentTimeMillis value, because resume compares it against the current
     * time.
     */
    public void setLoadTimestamp(long time) {
        loadTimestamp = time;
    }

    protected void setCollapsibleType(String collapsible) {
        collapsibleType = collapsible;
    }

}
