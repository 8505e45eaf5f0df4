/*
 * Shows the allergen check page in an embedded WebView, loading the allergen URL formatted with
 * the user's URL-encoded id. The WebViewClient keeps navigation under that URL in place, hands
 * other links to WebViewActivity, and toggles a progress bar and loading text while pages load. On
 * an error for the main page, it replaces the WebView with an error text. A banner ad is loaded
 * after view creation unless ads are turned off, and it is resumed, paused and destroyed along
 * with the fragment, as the WebView is.
 */
package jp.teldera.app_barcodereader.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.net.URLEncoder;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * アレルゲンチェックを実施するための画面
 */
public class AllergenCheckFragment extends BaseFragment {

    // region Fields start...
    private ViewGroup baseLayout;
    /**
     * This field is null after onDestroyView, so getWebView then returns null.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView errorText;

    private ViewGroup adArea;
    private jp.teldera.app_barcodereader.ad.AdProduct adProduct;

    // endregion Fields ...

    // region Properties start...
    public WebView getWebView() {
        return webView;
    }
    // endregion Properties ...

    // region Overridden Methods and Events start...
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ヘッダの吹き出しボタン非表示
        FragmentActivity activity = getActivity();
        // Both the menu and the function button in the action bar are hidden on this screen.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity1 = (BaseFragmentActivity) activity;
            activity1.setActionBarMenuVisible(View.GONE);
            activity1.setActionBarFunctionButtonVisible(View.GONE);
        }
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_allergen_check, container, false);
        webView = (WebView) baseLayout.findViewById(R.id.webView);
        progressBar = (ProgressBar) baseLayout.findViewById(R.id.progressBar);
        loadingText = (TextView) baseLayout.findViewById(R.id.loadingText);
        errorText = (TextView) baseLayout.findViewById(R.id.errorText);

        try {
            // resumeTimers acts on all WebViews in the process, so calling it here restarts
            // JavaScript timers if any WebView had paused them.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try
                {
                    String url = request.getUrl().toString();
                    // Navigation to a URL that starts with the allergen URL constant stays in this
                    // WebView by returning false. Every other URL opens in WebViewActivity, and
                    // returning true cancels it here. An exception while checking falls through to
                    // false, so the WebView loads that URL itself.
                    if (!url.startsWith(ConnectConfig.URL_MONOTALK_ALLERGEN))
                    {
                        // 指定URL以外はWebView画面で開く
                        showWebViewActivity(url);
                        view.stopLoading();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                try
                {
                    String requestedUrl = view.getUrl();
                    Uri urlOnError = request.getUrl();
                    LogUtil.s(String.format(Locale.getDefault(), "AllergenCheckFragment WebView onReceivedError : (%d)%s : %s on %s",
                            error.getErrorCode(), error.getDescription(), urlOnError, requestedUrl));

                    // Errors for subresources such as images or scripts, whose URL differs from
                    // the page URL, are only logged, so one broken resource does not hide the
                    // whole page.
                    if (null != urlOnError && !urlOnError.toString().equals(view.getUrl()))
                    {
                        // 指定以外のURLでのエラーは無視
                        return;
                    }
                    // The ORB block error is also only logged. If any of these checks throws, the
                    // code falls through and shows the error text.
                    if (null != error.getDescription() && "net::ERR_BLOCKED_BY_ORB".equals(error.getDescription().toString()))
                    {
                        // 指定のエラーは無視
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // From here, the error text takes the place of the page.
                    webView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // WebViewにて長押しを禁止する
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no text selection or context menu
                // appears.
                return true;
            }
        });

        WebSettings webSettings = webView.getSettings();
        // javascriptを許可する
        webSettings.setJavaScriptEnabled(true);
        // 「http://」の画像等のコンテンツは読み込む（スクリプトは読み込まない）
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The user id is URL-encoded and substituted into the allergen URL format. A failure in
        // formatting or encoding is only logged, and nothing is loaded.
        try {
            // URL文字列を作成し読み込む
            webView.loadUrl(String.format(ConnectConfig.URL_MONOTALK_ALLERGEN,
                    URLEncoder.encode(User.getInstance().getIconitId(), "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ads load through a posted runnable after onCreateView returns, unless the ad-removal
        // flag is set, in which case the ad area is hidden.
        handler = new Handler();
        adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);

        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);

        } else {
            handler.post(new Runnable() {
                public void run() {
                    loadAdDelay();
                }
            });
        }

        return baseLayout;
    }

    @Override
    public void onResume() {

        super.onResume();

        // タイトルバー表示
        FragmentActivity activity = getActivity();
        // The header caption is set here rather than in onCreateView, so it is restored each time
        // the fragment resumes, for example after returning from WebViewActivity.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity1 = (BaseFragmentActivity) activity;

            activity1.setTitleBarVisible(View.VISIBLE);
            activity1.setActionBarCaption(MyApplication.getResourceString(R.string.allergen_check));
        }

        if (null != adProduct) {
            try {
                adProduct.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (null != adProduct) {
            try {
                adProduct.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        try {
            // WebViewの破棄
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);

            if (webView.getParent() != null) {
                try {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;

        } catch (Throwable t) {
            t.printStackTrace();
        }

        // adProduct is destroyed and cleared, so later null checks in onResume and onPause skip
        // it.
        if (null != adProduct) {
            try {
                adProduct.destroy();
                adProduct = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }
    // endregion Overridden Methods and Events ...

    // region Methods start...

    private void showWebViewActivity(String url) {
        // Wraps the URL in a "webview" Action passed as the "action" extra to WebViewActivity; a
        // null URL does nothing.
        if (null == url) {
            return;
        }

        Params params = new Params();
        params.setData(url);

        Action action = new Action();
        action.setType("webview");
        action.setParams(params);

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    private void loadAdDelay() {
        try {
            // This ad is created on demand for the allergen-check slot, placed into the ad area
            // and started. Any failure along the way is only logged.
            adProduct = AdProxy.adCreator_allergenCheck().create(getActivity());
            adProduct.intoView(baseLayout.findViewById(R.id.ad_area));
            adProduct.start();
        } catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

    // endregion Methods ...

}
