/*
 * Holds one RakutenADBannerView and ties it to the app's lifecycle calls: intoView places it in a
 * layout area, start loads it, and destroy releases it. Each call first checks the ad-deletion
 * setting where relevant, and isSrarted records whether a load has been started.
 */
package jp.teldera.app_barcodereader.ad;

import android.view.View;
import android.view.ViewGroup;

import jp.co.valvilio.reward.rewardsdk.ui.ads.layout.RakutenADBannerView;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class RakutenAdProduct extends AdProduct {
    private RakutenADBannerView bannerView;

    @Override
    public void intoView(View areaView) {
        if (areaView == null) {
            return;
        }
        adArea = (ViewGroup) areaView;
        // The area is resized before the deletion check, so it gets intoHeight even when it is
        // then hidden with GONE.
        if (intoHeight > 0) {
            updateHeight(intoHeight);
        }
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
            return;
        }
        // Clearing the area first keeps repeated intoView calls on the same area from holding the
        // banner twice; Android's addView throws if the banner still has a different parent.
        adArea.removeAllViews();
        if (bannerView != null) {
            adArea.addView(bannerView);
        }
    }

    @Override
    public String getAdFormat() {
        return "banner";
    }

    @Override
    public void start() {
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            return;
        }
        // isSrarted becomes true only after load has been called on an existing banner view.
        if (bannerView != null) {
            // ロード処理
            bannerView.load();
            isSrarted = true;
        }
    }

    /**
     * resume and pause only flip isSrarted; they make no call into the banner view itself.
     */
    @Override
    public void resume() {
        if (bannerView != null) {
            if (!isSrarted) {
                isSrarted = true;
            }
        }
    }

    @Override
    public void pause() {
        if (bannerView != null) {
            isSrarted = false;
        }
    }

    @Override
    public void destroy() {
        // destroy just drops the reference, so a later start or intoView with this product does
        // nothing.
        bannerView = null;
    }

    @Override
    public void stop() {
    }

    protected void setBannerView(RakutenADBannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public int getAdNetwork() {
        return 5;
    }
}
