/*
 * Hosts a WebView page behind full-screen loading and error overlays, and reports page failures to
 * the SDK's web error listener. onCreate reads the target address from the "weburl" extra. webView
 * is never assigned here, so it must be created, configured and loaded elsewhere. In
 * DefaultWebViewClient, resource and HTTP errors on the main frame stop loading, show the error
 * view and set errorOccurred; onPageFinished removes both overlays only while that flag is false.
 * retryClick clears the flag and reloads weburl, and closing either overlay finishes the activity.
 */
package jp.co.valvilio.reward.rewardsdk.api.activity;

import app.error.ErrorView;
import app.error.ErrorViewListener;
import app.error.LoadingListener;
import app.error.LoadingView;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Map;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;

import app.core.HeaderHelper;
import app.core.MediaUtil;
import app.core.WebErrorJson;

import config.AppConfig;
import config.Environment;

import org.json.JSONException;

public class RakutenRewardBrowserBaseActivity extends RakutenRewardAdActivity implements LoadingListener,
        ErrorViewListener {

    protected WebView webView;
    protected String weburl;
    protected LoadingView loadingView;
    protected ErrorView errorView;
    /**
     * Set by the web client when a load fails; while true, onPageFinished leaves the overlays in
     * place. It is cleared by retryClick and by a sign-out page start.
     */
    protected boolean errorOccurred = false;

    /**
     * Overlays are added on top of the existing content rather than replacing it, and they fill
     * the window.
     */
    private void addFullScreenView(View v) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        addContentView(v, layoutParams);
    }

    /**
     * Nulling the field lets showLoadingView build a fresh overlay next time; the method does
     * nothing when no overlay is shown.
     */
    private void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
            loadingView = null;
        }
    }

    private void dismissErrorView() {
        if (errorView != null) {
            errorView.dismiss();
            errorView = null;
        }
    }

    /**
     * Requests for images, scripts, videos or URLs carrying the cookie name checked by MediaUtil
     * are ignored by the HTTP error handler.
     */
    private boolean isExcludedUrl(WebResourceRequest request) {
        String url = request.getUrl().toString();
        return MediaUtil.isImage(url) || MediaUtil.containsCookieName(url) || MediaUtil.isScript(url)
                || MediaUtil.isVideo(url);
    }

    private boolean isMainFrameRequest(WebResourceRequest request) {
        return request != null && request.isForMainFrame();
    }

    /**
     * Unlike loadUrl, this uses the given view and has no null check. Both send the headers from
     * getExtraHeaders.
     */
    protected void loadUrlInView(WebView webView, String url) {
        webView.loadUrl(url, getExtraHeaders());
    }

    protected void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url, getExtraHeaders());
        }
    }


    private void switchToErrorView() {
        dismissLoadingView();
        showErrorView();
    }

    /**
     * A custom user agent from RakutenReward replaces the WebView default instead of being
     * combined with it, and the SDK tag and version are then appended. For example, custom "X"
     * with version "1.0" gives "X RakutenRewardSDK/jp/1.0".
     */
    private void appendSdkUserAgent() {
        String userAgent = webView.getSettings().getUserAgentString();
        String customUA = RakutenReward.getInstance().getCustomUserAgent();
        userAgent = (customUA != null ? customUA : userAgent) +
                " RakutenRewardSDK/jp/" + RakutenReward.getInstance().getVersion();
        webView.getSettings().setUserAgentString(userAgent);
    }

    private void showErrorView() {
        if (errorView == null) {
            errorView = new ErrorView(this, this);
            addFullScreenView(errorView);
        }
    }

    /**
     * Headers sent with every load made through loadUrl and loadUrlInView; subclasses can override
     * this to change them.
     */
    protected Map getExtraHeaders() {
        return HeaderHelper.getBasicHeaders();
    }

    @Override
    public void closeErrorView() {
        finish();
    }

    @Override
    public void closeLoading() {
        finish();
    }

    /**
     * Dereferences webView, so it must be assigned first. Third-party cookies are accepted for
     * this view, mixed HTTP content on HTTPS pages is blocked, and text zoom is fixed at 100
     * percent.
     */
    protected void configureWebView() {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        appendSdkUserAgent();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setTextZoom(100);
    }


    protected void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(this, this);
            addFullScreenView(loadingView);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weburl = getIntent().getStringExtra("weburl");
        // Window features must be requested before any content is set, so content has to be added
        // after this onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Skipped entirely, including the superclass call, while the error view is shown or no
        // WebView exists.
        if (errorView != null || webView == null) {
            return;
        }
        super.onRestoreInstanceState(savedInstanceState);
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Same guard as restore: while the error view is up, nothing is saved, not even the
        // superclass state, so a recreated activity has no saved WebView history.
        if (errorView != null || webView == null) {
            return;
        }
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void retryClick() {
        dismissErrorView();
        showLoadingView();
        // The flag is cleared before reloading so that the next onPageFinished can dismiss the
        // loading overlay.
        errorOccurred = false;
        loadUrl(weburl);
    }

    protected class DefaultWebViewClient extends WebViewClient {
        /**
         * Counts page starts that have not finished. Each onPageStarted adds one, each
         * onPageFinished removes one without going below zero, and errors reset it. For example,
         * two starts then one finish leave 1.
         */
        private int pendingLoads = 0;

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // This older callback only stops the load, reports the error and sets the flag. It
            // does not show the error view, but the flag still keeps onPageFinished from
            // dismissing the overlays.
            view.stopLoading();
            try {
                String error = WebErrorJson.errorJson(errorCode, description, failingUrl);
                if (RakutenReward.getInstance().getWebErrorListener() != null) {
                    RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(error);
                }
            } catch (JSONException e) {
                Log.w("RewardWebView", "Errorlog format is wrong");
            }
            pendingLoads = 0;
            errorOccurred = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError resourceError) {
            super.onReceivedError(view, request, resourceError);
            if (request == null || request.getUrl() == null) {
                return;
            }
            // Only main-frame failures count, and image, video and cookie-name URLs are ignored
            // even there; unlike the HTTP handler, scripts are not excluded.
            if (!isMainFrameRequest(request) || MediaUtil.isImage(request.getUrl().toString())
                    || MediaUtil.containsCookieName(request.getUrl().toString())
                    || MediaUtil.isVideo(request.getUrl().toString())) {
                return;
            }
            view.stopLoading();
            switchToErrorView();
            try {
                String error = WebErrorJson.errorJsonM(request, resourceError);
                if (RakutenReward.getInstance().getWebErrorListener() != null) {
                    RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(error);
                }
            } catch (JSONException e) {
                Log.w("RewardWebView", "Errorlog format is wrong");
            }
            pendingLoads = 0;
            errorOccurred = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pendingLoads > 0) {
                pendingLoads--;
            }
            if (errorOccurred) {
                return;
            }
            dismissErrorView();
            dismissLoadingView();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A start on the configured sign-out URL begins a fresh cycle. The counter and error
            // flag reset and the loading overlay is shown before this start is counted, leaving
            // the counter at 1.
            if(url.contains(AppConfig.getInstance().getUrl("rewardsignout"))){
                pendingLoads=0;
                errorOccurred=false;
                showLoadingView();
            }
            pendingLoads++;
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // A 404 is ignored; any other status, or a missing response, goes on to the checks
            // below. In the LOCAL environment, HTTP errors are never acted on.
            if (errorResponse == null || errorResponse.getStatusCode() != 404) {
                if (AppConfig.getInstance().getEnvironment() == Environment.LOCAL) {
                    return;
                }
                if (!isExcludedUrl(request) && isMainFrameRequest(request)) {
                    view.stopLoading();
                    switchToErrorView();
                    try {
                        String error = WebErrorJson.httpErrorJson(request, errorResponse);
                        if (RakutenReward.getInstance().getWebErrorListener() != null) {
                            RakutenReward.getInstance().getWebErrorListener().rewardWebLogError(error);
                        }
                    } catch (JSONException e) {
                        Log.w("RewardWebView", "Errorlog format is wrong");
                    }
                    pendingLoads = 0;
                    errorOccurred = true;
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The superclass call lets the default WebViewClient handle the error, which cancels
            // the load. Both overlays are then removed without showing the error view, and
            // errorOccurred is left unchanged.
            pendingLoads = 0;
            super.onReceivedSslError(view, handler, error);
            dismissErrorView();
            dismissLoadingView();
        }


    }

}
