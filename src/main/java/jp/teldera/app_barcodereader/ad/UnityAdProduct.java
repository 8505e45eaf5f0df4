/*
 * Holds an ironSource banner layout that arrives after an asynchronous load and places it in a
 * layout area. The area and the banner can show up in either order: intoView stores the area and
 * adds any banner already loaded, while addBannerView stores a newly loaded banner and adds it if
 * the area is already known. resume and pause forward the lifecycle to IronSource once an activity
 * has been recorded, and destroy releases the banner.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class UnityAdProduct extends AdProduct {
    public static final String APPKEY = "YOUR_IRONSOURCE_APP_KEY";

    private IronSourceBannerLayout bannerView;
    private Activity mActivity;

    @Override
    public void intoView(View areaView) {
        if (areaView == null) {
            return;
        }
        adArea = (ViewGroup) areaView;
        // When ads are turned off the area is hidden and left empty, and a banner arriving later
        // through addBannerView would still be added to it.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
            return;
        }
        // Clearing first stops a repeated intoView on the same area from holding two copies of the
        // banner.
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
        // start only sets isSrarted once a banner has arrived; the load itself was already begun
        // by the creator.
        if (bannerView != null) {
            if (!isSrarted) {
                isSrarted = true;
            }
        }
    }

    @Override
    public void resume() {
        // mActivity is set only by addBannerView, so lifecycle calls reach IronSource only after a
        // banner has loaded and until destroy clears it.
        if (mActivity != null) {
            // 対応Activityのライフサイクルに合わせてください
            IronSource.onResume(mActivity);
        }

    }

    @Override
    public void pause() {
        if (mActivity != null) {
            // 対応Activityのライフサイクルに合わせてください
            IronSource.onPause(mActivity);
        }

    }

    @Override
    public void destroy() {
        // The activity is cleared first, so resume and pause called after destroy do nothing.
        mActivity = null;
        if (bannerView != null) {
            // バナーを破棄するときに実行してください
            IronSource.destroyBanner(bannerView);
            bannerView = null;
        }
    }

    @Override
    public void stop() {
    }

    /**
     * Runs from the load callback; the banner replaces whatever the area held before.
     */
    public void addBannerView(Activity activity, IronSourceBannerLayout bannerView) {
        mActivity = activity;
        this.bannerView = bannerView;
        if (adArea != null) {
            adArea.removeAllViews();
            adArea.addView(bannerView);
        }
    }

    @Override
    public int getAdNetwork() {
        return 7;
    }
}
