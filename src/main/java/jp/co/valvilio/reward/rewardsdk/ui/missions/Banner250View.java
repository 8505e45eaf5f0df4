/*
 * Full-width mission banner that shows its ad in a web view inflated from the banner_250 layout
 * and pinned to the bottom of its parent. MissionBanner's constructor calls createContentView to
 * inflate the layout and capture its child views. It then uses getHeaderView and getWebView for
 * the close button, click handling and web view setup, and calls loadAd when the entrance
 * animation ends. loadAd builds the ad URL from the device id and either loads it or shows the
 * error state.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import reward.core.RewardController;

public class Banner250View extends MissionBanner {
    /**
     * Assigned inside createContentView, which runs from the superclass constructor before this
     * class's field initializers, so these fields must stay without initializers or the
     * assignments would be overwritten.
     */
    private ViewGroup topLayout;
    private WebView webView;
    private TextView errorText;
    private ImageView errorIcon;
    private ProgressBar loadingBar;

    public Banner250View(MissionAchievementData achievementData, MissionBannerListener listener, Context context) {
        super("Banner250", achievementData, listener, context);
    }

    @Override
    protected ViewGroup createContentView() {
        ViewGroup view = (ViewGroup) LayoutInflater
                .from(getContext())
                .inflate(R.layout.rakutenreward_banner_250, this, false);

        // Match parent width, wrap content height, aligned to the parent's bottom
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps the banner at the bottom edge; MissionBanner later adds the navigation bar height
        // as its bottom margin.
        params.addRule(ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(params);

        topLayout = view.findViewById(R.id.rakutenreward_banner_250_top_layout);
        webView = view.findViewById(R.id.rakutenreward_banner_250_webview);
        errorText = view.findViewById(R.id.rakutenreward_banner_250_error);
        errorIcon = view.findViewById(R.id.rakutenreward_banner_250_error_icon);
        loadingBar = view.findViewById(R.id.rakutenreward_banner_250_loading);

        return view;
    }

    @Override
    protected void loadAd() {
        String url = buildUrl(RewardController.getInstance().getDeviceId());
        if (url == null || url.isEmpty()) {
            Log.w("Banner250", "Unable to load Ad");
            // With no URL, the close button that the MissionBanner constructor hid is shown at
            // once so the banner can still be dismissed.
            topLayout.findViewById(R.id.rakutenreward_ad_banner_close).setVisibility(View.VISIBLE);
            showError();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void showError() {
        // Checked first so repeated calls leave the views as they are.
        if (errorText.getVisibility() != VISIBLE) {
            errorText.setVisibility(VISIBLE);
            errorIcon.setVisibility(VISIBLE);
            loadingBar.setVisibility(GONE);
        }
    }

    @Override
    protected View getHeaderView() {
        return topLayout;
    }

    @Override
    protected WebView getWebView() {
        return webView;
    }
}
