/*
 * Interstitial ad view that is built once in initViews and shown only after an ad arrives. loadAd
 * checks that the context is a live activity in portrait, keeps that activity and calls the
 * inherited requestAdInfo. The overridden notifyAdReceived then adds this view over the activity's
 * decor view, and close removes it from whatever parent holds it. The view tree is a grey overlay
 * with a centered column: a close-button row above a fixed-size ScrollView that wraps the ad
 * WebView.
 */
package jp.co.valvilio.reward.rewardsdk.ui.ads.layout;

import ui.util.LazyBase64Drawable;
import ui.util.UiFactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RakutenAdCommonView;

/**
 * Full-screen interstitial ad view, attached to the activity's decor view.
 */
public class RakutenADInterstitial extends RakutenAdCommonView {

    /**
     * Holds the ad WebView; it is created in createScrollLayout and sized 300 by 400 dp there.
     */
    private ScrollView scrollView;
    /**
     * Created in initOrientationListener; its callback closes the interstitial.
     */
    private OrientationEventListener orientationListener;
    /**
     * Wired to the close button in createCloseButtonLayout, so a tap removes the interstitial from
     * its parent.
     */
    private class CloseButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            close();
        }
    }

    /**
     * Set by loadAd only when the context passed its activity checks; attachToActivity does
     * nothing while it is null.
     */
    private Activity activity;

    public RakutenADInterstitial(Context context) {
           super(context);
        initViews();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RakutenADInterstitial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Looks up the platform dimen status_bar_height. getIdentifier yields 0 when no such resource
     * exists, and the 10 dp fallback is used both then and when the size found is 0.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        if (result > 0) {
            return result;
        }
        return UiFactory.dpToPx(getResources(), 10);
    }

    /**
     * Root of the tree: a full-size RelativeLayout whose CENTER gravity places the content column
     * in the middle of the screen.
     */
    private RelativeLayout createOuterLayout() {
        RelativeLayout outerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        outerLayout.setGravity(Gravity.CENTER);
        outerLayout.setLayoutParams(rllp);
        outerLayout.addView(createContentLayout());
        return outerLayout;
    }

    /**
     * Row 75 dp high that holds the 30 by 30 dp close button.
     */
    private LinearLayout createCloseButtonLayout() {
        LinearLayout xButtonLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                UiFactory.dpToPx(getResources(),75));
        llp.weight = 1;
        xButtonLayout.setLayoutParams(llp);
        xButtonLayout.setGravity(Gravity.CENTER);

        ImageButton xButton = new ImageButton(getContext());
        // Set the layout params.
        LinearLayout.MarginLayoutParams lllp = new LinearLayout.LayoutParams(
                UiFactory.dpToPx(getResources(),30),
                UiFactory.dpToPx(getResources(),30));
        // The 270 dp left margin plus the 30 dp button width equals the 300 dp ScrollView width.
        // Because the row and the ScrollView are both centered, the button lines up with the ad's
        // right edge.
        lllp.setMargins(UiFactory.dpToPx(getResources(),270), 0, 0, 0);
        xButton.setPadding(0, 0, 0, 0);

        xButton.setOnClickListener(new CloseButtonClickListener());
        // Set the image drawable.
        xButton.setImageDrawable(new LazyBase64Drawable("iVBORw0KGgoAAAANSUhEUgAAAFoAAABaCAYAAAA4qEECAAAIv0lEQVR4Xu2dUXLUOBCG3R5IXsMj46GKnGDDCUhOkOQEkBNATsDmBIETkD0BwwlgT7CzJ0i2GA+PO68xGYvqKXnLo1FLLVmWnCyuShWFPbb0ufWr1W5JkP06ohCAKE/59ZDsF+hIRjBo0N+/f39+d3f3HFmMRqMDIcRemwsAzFar1RL/79mzZ18jMfN6zGBAz+fzgzzPD4UQv2VZdiD/XCu1RPh1Xc/yPP8T//306dMb15v0cX1S0IvF4kQIcZxl2UmWZRvWGrCyMyEEWvsfk8lkFvC+TreKDhotFwDe9AyXgnADAB9ub2+v9vf315IT64gG+tu3b4ej0eidEOIwVuUMz0HI0zzPL2JJS++gPQFjE8e/f+q6XndyALBsN/3r6+u9R48eoZbjuef4l2VZo+/rDpR5XFVVdd63hfcGGj2Guq4vpUTY6nwjhJgKIT6H8B7w2avV6hAAXjIlCi38Q1EUv9sK6nu+F9CLxeKtEOKdpYNbCiGuYnRSstN9xXjp2HGe9dFpBgWNzXl3d/eTRYfRei8mkwlCjnpIS38DAK8tRnAR2rqDgUYtzvP8k6ECyQCrbxMN4vHjx+8A4C31pgHg6+3t7Wko7Q4Cej6fvwaAj0She9c/32aBFi6E+GhogcGkpDPo+Xx+SVkGWgUAnMVyoXyBSw1HQ9ENmrAvOeqq251Al2WJhUO90x3Bdc4XJOd30ktC6Vu7jMrRGbY3aANkjDecjcfjKaeCQ7vGVK8ulu0FuixL9DfRfQv+5ocA3tDneFu2M2hDIWZVVR2F6qVTAzfBrqpq37WeTqBlQOgvDYQHBbmpn8moiqJ44WIMbNDoe+7s7CBkNY6wzPP8xdA9Cxco7Wsp2EKI95PJ5Jx7XzbosiyxR8a4cfvw1ixuAYdwHdUnAcApt9NngZZ+JoLeOGRcIPpQOgV8ytC4em0FLSXjWnXmXZtOCjghn2mQzquiKM5sz7KCJkZ+M9fOoN3BpAgotUHI4Ncht9k3v5XxnC8q1Lquj2zhXSNoOVpCa1Yl44XPkLQ1GGBZgc1KfM5Ly0RY+FUdQ6JO0qczPAw1jMfjI1N5jKB1oyRfydDcKzrsNuQGiitsSkptVk2CJqx5yRX/9ts1DGujwdZB9oWtc/lsVk2CJuA4B4osIVSsa++wTZAl7GVRFE9cpKgsS5TUjTGFyaq1oGXB/lV9Zh9rxntYony9wuZA9gkWEQZEGo0WtPzmhx9W24ezNTPlo7ksuGX3BbkpsM6qq6p6oouDaEGXZYlD7Y24bJ7n+12H2TEtu2/IsqVuRTEB4Hw8Hr9XZWgLNNEJTouiOHXRMOraGLBjQMb6Eay0Y4wt0DrZcHWBbC+kT9ixILfkYysGpJMPHegv6sdKSndsQE3n+4AdGzLWT9cp6gxzC3RZlkIBFEw2VPAhYaeAbJCPrY59A7RuLE+JexdrDu2NpILckg/VebgpimK/Xc8N0Dp9tg0tQwDvYtmpIUv52Eq5UOV2A7SuwkVRWCN8qWAPATKl06qBqhatdoTe4VAf+C6WPRTIWE+O5KoWjcPudrZObx1hFz8b85l3dnbWoU7iPtE/sWmciI2RtApa9Tg6Dbt9rFqOuEwZUHgJ5vNRc16iQ5ZlVtlteB6DBM2ErXuPSSBjQRaLxYbsqmHT/0DrdCb0iNDVwhma3b5lMsidQcdw7WzwmbCTQn4QoKlPR7FGrzZDaM53ko7UFs1w4docgsezuZA7W3RKjXaE3DBJBptt0YSLksS984ScFPa9A82AjD40TvJU8wCTykhZlsbB3qBGhhzIzYdUhjcSVUacRoY283fpHFyvdYHc3HsosHV542p4eRDROx/IQ4Kt+8pijN7p8oCFEF55dlyL7gJ5KLB1+XjGeDQn3McFyLkuBOQhwNakZ5i/sBAuXi+h0pCQU8ImsrrM3wwlaPX7l3Nems2a+4CcCnaXr+C67Bv2XI2UkFPA1k250GV1bX0PJKa4BfFJ+7Rk9QXHcP0I2eBlKkn52EpJ7ZpEExNyLMsm8qR5uXcStG4KsnfcIwXkGLB12aRUMqg2lYBI3ttyWWx6jOdTQu4TNjFxiPTQnDL+fcKm1BxFCSHalxGLZjunVajhCqyPaYInCZp4Y15zWIjs+GiQLZbtPI+dMB5jizdmIeneWpZlXlqtwI4OmYDtDJlyFmyt3QiamsDom/0vYV/6zBnh9Afca6SMHPgse0HMC7f2X9a8Op222aZ6cSt8366jltHgfFu1gpYeCA7L1cwgLwm5b3Cb8hq8J1YsyAoaH0TM0so4b/K+gmWONNlrlbBAS9hbUy4wB+4hL4rSwDYsjsKeS84GbZAQr577vli6YRzAkoymnmzQ0qpxBfOtBVJwCWKfHnzosGXnh+nBav/kXF8n0Ca9fmiwDZC9xgDOoKXDTuUvO7/pIVp14+/rcrB9HQAv0BbYuKruqc/CKUOATnlYWDbb6M9Ufm/QFtjYvM5dV3dJCVr6ydhStRlQXSCvA05dK2eJik2rqjpzXfWwa5lcfy9DDQhZuzdAV8hBQONNTEsbo689VOtGK7Ys2O3V8eledGeLVpx6XONDO4kH4yOr1erCtpqWqzX6Xs/YhwB3JzrtunSGlx9tq5R0ibAJUtPSMDieDLi04BMAwJWCyS1EcIGuHz9+XISUvGAW3Q6+2NbPl9dG2+UHDSDLsleMTRR6W/s6OOgGuOxgUEpI6261kCkA4CZi01BNFZ8PAMcAgF6EdQOcPqy4rQC9gVa029hUFUnC3dpwV6G/m2307u7uZlQzbrbia3YWyvMcFw5kbxOFUlbXNbqivW5Y1jvoDsBtXUKn87H7imigGyoOu/x0Akn8eL2b0Wg0+hBKoriFjA66KZjcAwX189ilqXMr1rpuvdMbAHx2XfTV41nkT5KBbpcI3a7d3d3Duq5fumqspmZrjcfOFXeO61t7uS9jEKB1hW06udFotCeEMHouzVZ8QxkM9Toy5L7Z/+t1g7Xoh/ZCfgK/SizEOVEzxwAAAABJRU5ErkJggg==").getDrawable(getContext()));
        // Fill the whole button.
        xButton.setScaleType(ImageView.ScaleType.FIT_XY);
        xButton.setBackgroundColor(Color.TRANSPARENT);
        xButton.setLayoutParams(lllp);
        // Add each component.
        xButtonLayout.addView(xButton);
        return xButtonLayout;
    }

    /**
     * Vertical column with the close-button row first and the scroll area second, so the button
     * sits above the ad.
     */
    private LinearLayout createContentLayout() {
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(llp);

        contentLayout.addView(createCloseButtonLayout());

        contentLayout.addView(createScrollLayout());
        return contentLayout;
    }

    private LinearLayout createScrollLayout() {
        LinearLayout scrollLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lllp.weight = 1;
        lllp.setMargins(0, 0, 0, 0);
        // The bottom padding is 75 dp in pixels minus the status bar height. For example, with 75
        // dp at 225 px and a 72 px status bar, the padding is 153 px; a status bar taller than 75
        // dp makes the value negative.
        scrollLayout.setPadding(0, 0, 0, UiFactory.dpToPx(getResources(),75)-getStatusBarHeight());
        scrollLayout.setLayoutParams(lllp);
        scrollLayout.setGravity(Gravity.CENTER);
        // Scroll bars are hidden in both directions. The WebView must exist before it is added,
        // which is why createWebView is called in between.
        scrollView = new ScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        createWebView();
        scrollView.addView(webView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        scrollView.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                UiFactory.dpToPx(getResources(),300),
                UiFactory.dpToPx(getResources(),400));
        llp.gravity = Gravity.CENTER;
        scrollView.setLayoutParams(llp);

        scrollLayout.addView(scrollView);
        return scrollLayout;

    }

    /**
     * Assigns the inherited webView field before configureWebView runs, the same order the banner
     * view uses.
     */
    private void createWebView() {
        // Create the WebView and apply the default configuration.
        webView = new WebView(getContext());
        configureWebView(getContext());
        webView.setBackgroundColor(Color.WHITE);
    }

    /**
     * OrientationEventListener reports degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the
     * device lies flat. Every value except exactly 0 closes the interstitial, including -1 and
     * small tilts such as 5.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != 0) {
                    close();
                }
            }
        };

    }

    /**
     * Liveness and portrait are checked again because time passes between loadAd and the ad's
     * arrival; if either check fails, the ad is not shown.
     */
    private void attachToActivity() {
        ViewGroup.MarginLayoutParams marginLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        marginLayoutParams.setMargins(0, 0, 0, 0);

        if (activity != null && UiFactory.isActivityAlive(activity) && UiFactory.isPortrait(activity)) {
            ViewGroup activityViewGroup = (ViewGroup) activity.getWindow().getDecorView();
            activityViewGroup.addView(this, marginLayoutParams);
        }
    }

    /**
     * Runs the inherited notification first and then shows the view, so the view is attached only
     * once the ad data has arrived.
     */
    @Override
    protected void notifyAdReceived() {
        super.notifyAdReceived();
        attachToActivity();
    }

    /**
     * Does nothing when the view has no parent or the parent is not a ViewGroup, so repeated taps
     * or orientation events remove it only once.
     */
    public void close() {
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void initViews() {
        // Set the adSize for interstitials.
        this.adSize = RAdSize.FULLSCREEN.toAPI();
        this.setPadding(0, 0, 0, 0);

        // Set the background as an alpha grey so that the content is slightly faded out.
        this.setBackgroundColor(Color.argb(204, 124, 124, 124));

        // The alpha of 204 out of 255 set above makes the grey overlay about 80% opaque.
        initOrientationListener();

        // initViews runs from every constructor, so the whole tree and its WebView exist before
        // loadAd is called.
        addView(createOuterLayout());
    }

    /**
     * Loads the ad data when the context is a live activity in portrait orientation.
     */
    public void loadAd() {
        // Next two lines make sure the context is an activity
        if (getContext() instanceof Activity) {
            // A non-Activity context, a finished activity or landscape orientation makes loadAd
            // return without requesting an ad.
            Activity activity = (Activity) getContext();

            if (activity != null && UiFactory.isActivityAlive(activity) && UiFactory.isPortrait(activity)) {
                // The activity is kept for attachToActivity, which runs later when
                // notifyAdReceived fires.
                this.activity = new WeakReference<>(activity).get();
                requestAdInfo();
            }
        }
    }
}
