/*
 * Holds one loaded Pangle banner and puts its view into the ad area given by the host layout.
 * intoView and addBannerView may arrive in either order. intoView records the area and adds any
 * banner already held, and addBannerView stores the banner and adds it when an area is known.
 * Lifecycle calls only switch the inherited started flag, and destroy releases the banner.
 */
package jp.teldera.app_barcodereader.ad;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class PangleAdProduct extends AdProduct {


    public static final String APPID = "YOUR_PANGLE_APP_ID";

    public static final String APPNAME = "ICONIT";

    private PAGBannerAd bannerView = null;

    @Override
    public void intoView(View parent) {
        if (parent != null) {
            // parent must be a ViewGroup, or the cast throws ClassCastException.
            this.adArea = (ViewGroup) parent;
            //広告削除フラグが0の場合のみに広告表示
            if (SettingsV4.getInstance().getDeleteAdFlag()) {
                // 広告非表示の場合、レイアウトにサイズを残さないようにする
                adArea.setVisibility(View.GONE);
                // The area is still recorded here, so a later addBannerView adds the view into the
                // hidden area.
                return;
            }
            // Clearing first keeps repeated intoView calls from stacking views.
            adArea.removeAllViews();
            if (this.bannerView != null) {
                adArea.addView(bannerView.getBannerView());
            }
        }
    }

    @Override
    public int getAdNetwork() {
        return 3;
    }

    @Override
    public String getAdFormat() {
        return "banner";
    }

    @Override
    public void start() {
        //広告削除フラグが0の場合のみに広告表示
        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            // start and resume set the flag only once a banner exists, and pause clears it. None
            // of them calls the SDK.
            if (bannerView != null && !isSrarted) {
                isSrarted = true;

            }
        }
    }

    @Override
    public void resume() {
        if (bannerView != null && !isSrarted) {
            isSrarted = true;
        }
    }

    @Override
    public void stop() {
        //クローズ処理なし
    }

    @Override
    public void pause() {
        if (bannerView != null) {
            isSrarted = false;
        }
    }

    @Override
    public void destroy() {
        // Once nulled, a later intoView adds nothing and a second destroy does nothing.
        if(bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * bannerView must not be null when an area is set, since its view is read right away.
     */
    public void addBannerView(PAGBannerAd bannerView) {
        this.bannerView = bannerView;
        if(this.adArea != null) {
            this.adArea.removeAllViews();
            this.adArea.addView(bannerView.getBannerView());
        }
    }
}
