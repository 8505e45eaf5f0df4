/*
 * Shows a reward offer wall in a WebView and an ad in a separate area of the same layout.
 * onCreateView builds the view, configures the WebView client and settings, then posts a task that
 * starts the ad and loads a signed wall URL. getGreeAdsRewardUrl builds that URL from the stored
 * user ID and a SHA-256 digest, choosing production or sandbox values from ConnectConfig. The
 * WebView client swaps the loading indicator, error text and WebView visibility as pages start,
 * finish or fail. The lifecycle callbacks forward pause, resume and destroy to the ad and tear
 * down the WebView, after which both fields are null.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * GREE Ads Reward のオファーウォールを表示するフラグメント
 */
public class GreeAdsRewardFragment extends BaseFragment {
    private WebView webView;
    /**
     * Set by loadAdDelay and cleared in onDestroyView. While it is null the lifecycle callbacks
     * skip the ad.
     */
    private AdProduct ad_product = null;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView errorText;
    /**
     * Root view from the inflated layout. It is searched for child views and for the ad container,
     * and is passed to cleanupView when the view is destroyed.
     */
    private ViewGroup baseLayout;

    public WebView getWebView() { return webView; }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // The title and action-bar setup is skipped when the fragment is hosted by any other
        // activity type.
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);
        }

        this.baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_greeadsreward, container, false);

        this.webView = this.baseLayout.findViewById(R.id.webView);

        this.progressBar = this.baseLayout.findViewById(R.id.progressBar);
        this.loadingText = this.baseLayout.findViewById(R.id.loadingText);
        this.errorText = this.baseLayout.findViewById(R.id.errorText);

        // 一時停止されている可能性のあるWebViewのタイマーを再開する
        try {
            // resumeTimers acts on all WebViews in the process, not just this one, so a pause made
            // elsewhere would otherwise leave this page's timers stopped.
            this.webView.resumeTimers();

        } catch (final Exception e1) {
            e1.printStackTrace();
        }

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                /**
                 * greereward:// のURLは https:// に置き換えて外部ブラウザで開く。
                 */
                try {

                    String return_url = request.getUrl().toString();
                    // Returning false lets the WebView load every other URL itself.
                    if (!return_url.startsWith("greereward://")) {
                        return false;
                    }

                    String goto_url = return_url.replace("greereward://", "https://");
                    GreeAdsRewardFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(goto_url)));

                    // Returning true already cancels this navigation. stopLoading also halts
                    // anything still loading in the page.
                    view.stopLoading();
                    return true;

                } catch (final Exception e) {
                    e.printStackTrace();
                }

                // This is reached only when the intent or parsing threw, so the WebView then tries
                // the original URL itself.
                return false;
            }

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);

                try {
                    final String url = view.getUrl();
                    final Uri request_url = request.getUrl();
                    final int error_code = error.getErrorCode();
                    final CharSequence error_description = error.getDescription();

                    LogUtil.s(String.format(Locale.getDefault(),"GreeAdsRewardFragment WebView onReceivedError : (%d)%s : %s on %s", error_code, error_description, request_url, url));

                    // A request whose URL equals the page URL, or has none, is treated as a
                    // main-frame failure. Failures of sub-resources such as images return early
                    // and never show the error text.
                    if (request_url == null || request_url.toString().equals(view.getUrl())) {
                        // A main-frame error described exactly as net::ERR_BLOCKED_BY_ORB is
                        // ignored, so the wall stays visible. Any other description falls through
                        // and hides the WebView.
                        if ((error_description != null) && "net::ERR_BLOCKED_BY_ORB".equals(error_description.toString())) {
                            return;
                        }

                    } else {
                        return;
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                // The page is not retried. The WebView stays hidden until a new view is created.
                try {
                    GreeAdsRewardFragment.this.webView.setVisibility(View.GONE);
                    GreeAdsRewardFragment.this.errorText.setVisibility(View.VISIBLE);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                try {
                    // Hides the loading indicator even when an error occurred, because the WebView
                    // reports a finish after failures too.
                    GreeAdsRewardFragment.this.progressBar.setVisibility(View.GONE);
                    GreeAdsRewardFragment.this.loadingText.setVisibility(View.GONE);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    GreeAdsRewardFragment.this.progressBar.setVisibility(View.VISIBLE);
                    GreeAdsRewardFragment.this.loadingText.setVisibility(View.VISIBLE);
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // 長押しを無効化
        this.webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                // Consuming the long press stops the WebView's default text selection and context
                // menu.
                return true;
            }
        });

        // WebView設定
        final WebSettings webSettings = this.webView.getSettings();

        // Compatibility mode lets http images inside the https offer wall load and blocks http scripts.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSettings.setJavaScriptEnabled(true);// JS有効化
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // With overview mode and a wide viewport, the page starts zoomed out to fit the screen
        // width.
        this.webView.setInitialScale(1);

        // Cookie設定
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are enabled per WebView, so this call needs the WebView instance,
        // unlike setAcceptCookie.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);

        // メッセージは非表示にする
        this.errorText.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);

        handler = new Handler();
        // post queues the task, so it runs after onCreateView has returned and the layout is
        // attached. It still runs on the thread that created the Handler.
        handler.post(new Runnable() {

            @Override
            public void run() {
                // The ad is started before the URL is built, so it loads even when no wall URL can
                // be made.
                GreeAdsRewardFragment.this.loadAdDelay();
                String url = null;

                try {
                    url = GreeAdsRewardFragment.this.getGreeAdsRewardUrl();

                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // A null URL, such as a missing user ID or no activity, shows the error text
                    // in place of an empty WebView.
                    if (url == null) {
                        GreeAdsRewardFragment.this.errorText.setVisibility(View.VISIBLE);
                        GreeAdsRewardFragment.this.webView.setVisibility(View.GONE);
                        return;
                    }

                    GreeAdsRewardFragment.this.webView.loadUrl(url);

                } catch (final Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
        return this.baseLayout;
    }

    /* {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.home_ow));
        }

        // Null when the ad could not be created. The fragment then runs without an ad.
        if (this.ad_product != null) {
            try {
                this.ad_product.resume();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();

        if (this.ad_product != null) {
            try {
                this.ad_product.pause();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /* {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // Clearing the clients first stops later callbacks from touching fields that are about to
        // be nulled.
        super.onDestroyView();

        try {
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            unregisterForContextMenu(this.webView);
            // The WebView is detached from its parent before destroy.
            if (this.webView.getParent() != null) {
                try {
                    ((ViewGroup) this.webView.getParent()).removeView(this.webView);

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            this.webView.removeAllViews();
            this.webView.destroy();
            // After this, goBack throws NullPointerException internally, catches it and returns
            // false.
            this.webView = null;

        } catch (final Throwable e) {
            e.printStackTrace();
        }

        if (this.ad_product != null) {
            try {
                this.ad_product.destroy();
                // Nulling the field keeps onResume and onPause from using a destroyed ad if they
                // run again.
                this.ad_product = null;

            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(this.baseLayout);
    }

    /**
     * WebViewの履歴を戻る。
     * 
     * @return 結果
     */
    public boolean goBack() {
        try {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * The four %s slots are filled in order with site ID, user ID, media ID and digest.
     */
    private static final String OW_URL = "https://reward.gree.net/3.0.%si?identifier=%s&media_id=%s&digest=%s";
    private static final String SITE_ID = "YOUR_SITE_ID";
    private static final String MEDIA_ID = "YOUR_MEDIA_ID";

    /**
     * Sandbox values are used whenever ConnectConfig does not report production, so both sets must
     * stay paired key-for-key.
     */
    private static final String SANDBOX_SECRET_KEY = "YOUR_SANDBOX_SECRET_KEY";
    private static final String OW_SANDBOX_URL = "https://reward-sb.gree.net/3.0.%si?identifier=%s&media_id=%s&digest=%s";
    private static final String SANDBOX_SITE_ID = "YOUR_SANDBOX_SITE_ID";
    private static final String SANDBOX_MEDIA_ID = "YOUR_SANDBOX_MEDIA_ID";

    /**
     * Returns null when there is no activity, the user ID is null, or hashing fails. Callers treat
     * null as the error state.
     */
    private String getGreeAdsRewardUrl() {

        if (getActivity() == null) {
            return null;
        }

        final String url;
        final String site_id;
        final String media_id;
        final String secret_key;

        if (ConnectConfig.isProductuon()) {
            url = OW_URL;
            site_id = SITE_ID;
            media_id = MEDIA_ID;
            secret_key = SECRET_KEY;
        } else {
            url = OW_SANDBOX_URL;
            site_id = SANDBOX_SITE_ID;
            media_id = SANDBOX_MEDIA_ID;
            secret_key = SANDBOX_SECRET_KEY;
        }

        try {
            final String owUserId = SettingsV4.getInstance().getOwUserId();
            // Throwing here routes a missing ID through the same catch, so the method returns
            // null.
            if (owUserId == null) {
                throw new Exception("owUserId is null");
            }
            // digest = SHA-256("ユーザーID;MediaID;SecretKey") の16進64桁
            final String digest = String.format("%s;%s;%s", owUserId, media_id, secret_key);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(digest.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the 32 hash bytes read as a non-negative number, so a leading byte at
            // or above 0x80 does not produce a minus sign.
            BigInteger no = new BigInteger(1, dig);
            // %064x left-pads with zeros, so a hash whose first byte is 0x00 still gives exactly
            // 64 hex digits instead of 62.
            return String.format(url, site_id, owUserId, media_id, String.format("%064x", no));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private void loadAdDelay() {

        try {
            // 広告
            this.ad_product = AdProxy.adCreator_webView().create(getActivity());
            // If intoView or start throws after create succeeded, ad_product stays set. It is
            // still paused, resumed and destroyed later, but it is never started.
            this.ad_product.intoView(this.baseLayout.findViewById(R.id.ad_area));
            this.ad_product.start();
        } catch (final Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }


}
