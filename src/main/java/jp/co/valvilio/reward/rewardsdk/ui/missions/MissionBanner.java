/*
 * Base view for mission achievement banners that load ad content in a WebView and react to taps.
 * The constructor asks the subclass for its content view, hides the close button in its header,
 * attaches the view and wires the close and header clicks to the listener. It then configures the
 * web view, attaches a BannerWebViewClient and starts a slide-up animation whose end calls loadAd.
 * The client decides for each navigation whether the web view, the in-app browser or another app
 * handles it, and reports load errors through showError. show lays the banner over the host
 * activity and close detaches it.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

import app.core.DebugLog;
import app.core.MediaUtil;
import app.core.UrlValidator;
import app.errors.CryptoException;
import app.reward.action.AppLinkCache;
import app.reward.action.RewardAppInfo;
import http.UrlBuilder;
import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardBrowserActivity;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import reward.core.RewardController;
import reward.settings.RewardPrefs;

public abstract class MissionBanner extends RelativeLayout implements MissionAd {

    /*
        Hosts whose pages are loaded inside the banner web view instead of the in-app browser
    */
    private static final String[] allowedHosts = {
            "home.service-one.example",
            "localhost",
            "relay.service-one.example",
            "htmlfilecontainer.blob.core.windows.net",
            "measure.service-one.example",
            "analytics.service-one.example",
            "securepubads.g.doubleclick.net",
            "googlesyndication.com",
    };

    /**
     * Handles the navigations BannerWebViewClient takes away from the web view, starting
     * activities from this view's context.
     */
    private final BannerWebViewClient.UrlHandler urlHandler = new BannerWebViewClient.UrlHandler() {
        @Override
        public void openInApp(String url) {
            // A failure to start the in-app browser is dropped, and the navigation still counts as
            // handled.
            try {
                Intent intent = new Intent(getContext(), RakutenRewardBrowserActivity.class);
                intent.putExtra("weburl", url);
                getContext().startActivity(intent);
            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean openExternal(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the intent start from any context; the boolean result tells the client
            // whether another app took the URL.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                getContext().startActivity(intent);
                return true;
            } catch (Exception e) {
                DebugLog.w(bannerName, "Cannot open this URL style: " + url);
                // Returning false lets the web view load the URL itself.
                return false;
            }
        }
    };

    private final String bannerName;
    protected MissionAchievementData achievementData;
    protected MissionBannerListener listener;

    public MissionBanner(String bannerName, MissionAchievementData achievementData,
                         MissionBannerListener listener, Context context) {
        // Passes no attribute set because the view is built in code.
        super(context, null);

        this.bannerName = bannerName;
        this.achievementData = achievementData;
        this.listener = listener;

        // Main layout
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Must run first: the subclass assigns the header and web view fields here, and
        // getHeaderView and getWebView below return them.
        ViewGroup contentView = createContentView();

        ImageView closeButton = getHeaderView().findViewById(R.id.rakutenreward_ad_banner_close);
        // Stays hidden until the web view client reveals it after a finished or failed page, or a
        // subclass shows it when no URL can be built.
        closeButton.setVisibility(View.INVISIBLE);

        // Setup Views
        addView(contentView);
        // Adds the navigation bar inset as a bottom margin once the first layout has happened.
        addInsetsListener(contentView);

        // Setup interactions
        closeButton.setOnClickListener(v -> listener.onCloseClicked());

        // Both click lambdas use the constructor argument listener, not the field, so close
        // clearing the field does not affect them.
        getHeaderView().setOnClickListener(v -> {
            listener.onMissionSelected(achievementData);
        });

        // Settings are applied before the client is attached and before the animation can trigger
        // loadAd.
        configureWebView();

        // The close button is passed as the client's error view, so errors and finished pages
        // reveal it; showError is the subclass's own error display.
        getWebView().setWebViewClient(new BannerWebViewClient(bannerName, contentView, closeButton, urlHandler, this::showError));

        // Entrance animation
        playEntranceAnimation();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {

        WebView webView = getWebView();
        // Third-party cookies, DOM storage and JavaScript are enabled for the ad page, mixed
        // content uses compatibility mode, and text zoom is fixed at 100 percent.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setTextZoom(100);
    }

    private void playEntranceAnimation() {
        // Slides vertically from one parent height below (1.0) to the final position (0.0); x
        // stays at 0.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
        translateAnimation.setDuration(1000);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The ad is requested only when the slide finishes, so loading starts with the
                // banner in place.
                loadAd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(translateAnimation);
    }

    /**
     * Builds the ad URL with the given value as host, adding only the parameters that have values.
     * For example, with no app code and no stored ad id, the query holds sdkversion, signin and,
     * if the package name is known, appname. Returns null when UrlBuilder.build throws
     * CryptoException, and subclasses treat that like an empty URL.
     */
    protected String buildUrl(String viewId) {
        String appcode = RewardAppInfo.getInstance(getContext()).getAppCode();

        UrlBuilder urlBuilder = new UrlBuilder()
                .setHost(viewId);

        if (appcode != null && !appcode.isEmpty()) {
            // The app code is encoded by UrlValidator before it is added.
            urlBuilder.addQueryParam("appcode", UrlValidator.encode(appcode));
        }

        urlBuilder.addQueryParam("sdkversion", RakutenReward.getInstance().getVersion());

        String sdkAdId = RewardPrefs.getSdkAdId(getContext());
        if (sdkAdId != null && !sdkAdId.isEmpty()) {
            urlBuilder.addQueryParam("adid", RewardPrefs.getSdkAdId(getContext()));
        }

        // Always added, as the string true or false.
        urlBuilder.addQueryParam("signin", String.valueOf(RakutenReward.getInstance().getUser().isSignin()));

        String appName = RewardController.getInstance().getAppPackage();
        if (appName != null && !appName.isEmpty()) {
            urlBuilder.addQueryParam("appname", RewardController.getInstance().getAppPackage());
        }

        try {
            return urlBuilder.build();
        } catch (CryptoException e) {
            Log.w(bannerName, "Banner URL is wrong");
        }
        return null;
    }

    /**
     * The context must be an Activity, because the banner is added over that activity's content at
     * full size.
     */
    @Override
    public void show() {
        ((Activity) getContext()).addContentView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void addInsetsListener(ViewGroup contentView) {
        // Wait until layout is ready
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the insets listener is installed a single time, on the first
                // layout pass.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Now safe to apply insets listener
                ViewCompat.setOnApplyWindowInsetsListener(contentView, (view, insets) -> {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                    // The cast holds because createContentView gives the content view
                    // RelativeLayout params, which extend MarginLayoutParams.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    // For example, a 48 px navigation bar gives a 48 px bottom margin, keeping the
                    // bottom-aligned banner above the bar.
                    mlp.bottomMargin = systemInsets.bottom;
                    view.setLayoutParams(mlp);
                    // Insets are returned unconsumed so child views still receive them.
                    return insets;
                });

                // Request the insets to be applied
                ViewCompat.requestApplyInsets(contentView);
            }
        });
    }

    /**
     * Must inflate the layout, store the views that getHeaderView, getWebView and showError use,
     * and return the root; it runs inside this class's constructor.
     */
    protected abstract ViewGroup createContentView();

    /**
     * Called when the entrance animation ends; subclasses load the URL from buildUrl or show the
     * error state.
     */
    protected abstract void loadAd();

    @Override
    public void close() {
        // Clears the listener field and removes this view from its parent ViewGroup; when
        // unattached, nothing is removed.
        this.listener = null;
        if (this.getParent() != null && this.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    /**
     * Called by the web view client on each page-level error, and by subclasses when no URL could
     * be built, so it may run more than once.
     */
    protected abstract void showError();

    protected abstract View getHeaderView();

    protected abstract WebView getWebView();

    /**
     * Routes web view navigations and turns load errors into the error display; the constructor
     * attaches one instance per banner.
     */
    private static class BannerWebViewClient extends WebViewClient {
        public interface ErrorListener {
            void onError();
        }

        public interface UrlHandler {
            void openInApp(String url);

            boolean openExternal(String url);
        }

        private final String bannerName;
        private final ErrorListener errorListener;
        private final ViewGroup container;
        private final ImageView errorView;
        private final UrlHandler urlHandler;
        /**
         * Set by any reported error and not reset, so later onPageFinished calls leave the web
         * view hidden.
         */
        private boolean hasError = false;

        private BannerWebViewClient(String bannerName, ViewGroup container, ImageView errorView, UrlHandler urlHandler, ErrorListener errorListener) {
            this.bannerName = bannerName;
            this.errorView = errorView;
            this.container = container;
            this.urlHandler = urlHandler;
            this.errorListener = errorListener;
        }

        /**
         * Matches a host exactly or as a subdomain, ignoring case: ads.googlesyndication.com
         * matches through the .googlesyndication.com suffix, while xgooglesyndication.com does
         * not. A URL without a host never matches.
         */
        private boolean isAllowedHost(String url) {
            String urlHost = Uri.parse(url).getHost();
            if (urlHost == null || urlHost.isEmpty()) {
                return false;
            }
            urlHost = urlHost.toLowerCase(Locale.ENGLISH);
            for (String host : allowedHosts) {
                if (urlHost.equals(host) || urlHost.endsWith("." + host)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Images and scripts that MediaUtil recognizes stay in the web view whatever their host; a
         * null URL is not external.
         */
        private boolean isExternalUrl(String url) {
            if (url == null) return false;
            if (MediaUtil.isImage(url)) return false;
            if (MediaUtil.isScript(url)) return false;
            return !isAllowedHost(url);
        }

        /**
         * Returns true when the navigation is taken over. URLs off the allowed hosts open in the
         * in-app browser. Other URLs that AppLinkCache marks as app links go to another app, and
         * fall back to the web view if no app takes them. Everything else loads in the web view.
         */
        private boolean handleUrl(String url) {
            if (isExternalUrl(url)) {
                urlHandler.openInApp(url);
                return true;
            } else if (AppLinkCache.isAppLinkUrl(url)) {
                return urlHandler.openExternal(url);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only GET navigations are handled
            if (request != null && request.getUrl() != null && "GET".equals(request.getMethod())) {
                // Only GET requests with a URL get here; other methods return false so the web
                // view loads them itself.
                String rawUrl = request.getUrl().toString();
                return handleUrl(rawUrl);
            }
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // After an error the web view stays hidden, even though the page finished.
            if (!hasError) {
                view.setVisibility(VISIBLE);
            }
            // The close button fades in one second after each finished page, whether or not it
            // loaded cleanly.
            new Handler(Looper.getMainLooper()).postDelayed(this::showErrorView, 1000);
        }

        private void showErrorView() {
            // Checked first so the fade does not replay on a view that is already visible.
            if (errorView.getVisibility() != View.VISIBLE) {
                Fade fade = new Fade(Fade.IN);
                TransitionManager.beginDelayedTransition(container, fade);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            String message = String.format(Locale.ENGLISH, "onReceivedError: code [%d], desc [%s], failing url [%s]",
                    errorCode, description, failingUrl);
            DebugLog.w(bannerName, message);
            // This variant has no request details, so each error is treated as a main-page
            // failure.
            hasError = true;
            view.setVisibility(GONE);
            showErrorView();
            errorListener.onError();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (error != null && request != null) {
                String message = String.format(Locale.ENGLISH, "onReceivedError: code [%d], desc [%s], failing url [%s]",
                        error.getErrorCode(), error.getDescription(), request.getUrl());
                DebugLog.w(bannerName, message);
            }
            // Only a main-page error hides the whole web view.
            if (request != null && !request.isForMainFrame()) {
                // Subresource errors stop here after logging; a null request falls through and
                // counts as a main-page error.
                return;
            }
            hasError = true;
            view.setVisibility(GONE);
            showErrorView();
            // Lets the subclass show its error text and icon.
            errorListener.onError();
        }

    }
}
