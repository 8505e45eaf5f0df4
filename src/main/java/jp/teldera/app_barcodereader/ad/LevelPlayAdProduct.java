/*
 * Holds one LevelPlay banner view and drives its lifecycle. intoView places it into a container,
 * start loads it once, pause and resume toggle auto refresh, and destroy releases it. The
 * isSrarted flag, shared by these methods, keeps start and resume from repeating a load or a
 * resume while the banner is already running.
 */
package jp.teldera.app_barcodereader.ad;

import android.view.View;
import android.view.ViewGroup;

import com.unity3d.mediation.banner.LevelPlayBannerAdView;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * LevelPlay広告プロダクト
 *
 */
public class LevelPlayAdProduct extends AdProduct {

    // LevelPlayAppKey
    public static final String APPKEY = "YOUR_LEVELPLAY_APP_KEY";

    private LevelPlayBannerAdView bannerView = null;

    /**
     * view must be a ViewGroup, because it is cast and kept as the ad area; null is ignored.
     */
    @Override
    public void intoView(View view) {
        if(view != null) {
            this.adArea = (ViewGroup)view;
            // 広告を削除する
            if(SettingsV4.getInstance().getDeleteAdFlag()) {
                adArea.setVisibility(View.GONE);
            }else{
                // Clearing first keeps repeated calls from stacking banners; any other children of
                // the container are removed too.
                adArea.removeAllViews();
                if(bannerView != null) {
                    adArea.addView(bannerView);
                }
            }
        }
    }

    @Override
    public void start() {
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            if (bannerView != null) {
                if(!isSrarted) {
                    try {
                        bannerView.loadAd();
                        // The flag is set only after loadAd returns without throwing, so a failed
                        // attempt can be retried by calling start again.
                        isSrarted = true;
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        if (bannerView != null) {
            try {
                bannerView.pauseAutoRefresh();
                // Clearing the flag lets the next resume restart auto refresh.
                isSrarted = false;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resume() {
        if (bannerView != null) {
            if(!isSrarted) {
                try {
                    bannerView.resumeAutoRefresh();
                    isSrarted = true;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {

            try {
                bannerView.destroy();
                // After this, start, pause, resume and destroy find a null view and do nothing
                // until setView supplies a new one.
                bannerView = null;
                isSrarted = false;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
    }

    public void setView(LevelPlayBannerAdView view) {
        this.bannerView = view;
    }

    @Override
    public int getAdNetwork() {
        return 7;
    }

    @Override
    public String getAdFormat() {
        return "banner";
    }
}
