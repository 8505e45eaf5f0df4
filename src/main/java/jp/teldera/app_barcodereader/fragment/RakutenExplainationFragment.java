/*
 * Shows an explanation page from a fixed URL in a WebView, with a spinner and loading text while
 * pages load and an error text that replaces the WebView when the shown page fails. It also has a
 * button that opens the reward SDK's portal and another that opens a benefit URL in the in-app web
 * view activity. onCreateView wires all of this and posts ad loading through a Handler unless ad
 * removal is on. onResume and onPause toggle the connect controller's observer and resume or pause
 * the ad, and onDestroyView tears down the WebView and the ad area and then empties the local
 * cache directory.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LocalStorageV4;
import jp.teldera.app_barcodereader.util.StorageUtil;

/**
 * Rakutenのポイント獲得方法や説明ページを表示するWebViewフラグメント
 */
public class RakutenExplainationFragment extends BaseFragment {

    /**
     * Set only by loadAdDelay, so it stays null when ads are removed or the preload manager is
     * missing; this is why onResume and onPause check it before use.
     */
    private AdProduct ad_product;

    /** ベースビュー */
    private ViewGroup baseLayout;

    /**
     * Cleared to null at the end of onDestroyView after destroy(), so it is non-null only while
     * the view exists.
     */
    private WebView webView;

    /** 楽天リワードのポータルを開くボタン */
    private Button submitBtn;

    private TextView errorText;

    private ViewGroup adArea;

    private TextView loadingText;

    private ProgressBar progressBar;

    private ImageButton poikatsuBtn;

    protected BaseIconV4 icon;

    /**
     * Returns null before onCreateView and after onDestroyView, so callers must check the result.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        // The action bar menu and function button are hidden only when the host is a
        // BaseFragmentActivity; any other host is left as it is.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            fragmentActivity.setActionBarMenuVisible(View.GONE);
            fragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        //ベースレイアウトを取得
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_rakuten_explaination, container, false);

        //webviewを取得
        webView = baseLayout.findViewById(R.id.webView);

        //progressBarを取得
        progressBar = baseLayout.findViewById(R.id.progressBar);

        //loadingTextを取得
        loadingText = baseLayout.findViewById(R.id.loadingText);

        submitBtn = baseLayout.findViewById(R.id.submitBtn);

        errorText = baseLayout.findViewById(R.id.errorText);

        poikatsuBtn = baseLayout.findViewById(R.id.poikatsuBtn);

        try {
            // resumeTimers acts on every WebView in the process, so timers paused elsewhere
            // restart before this page loads; a failure is only printed and setup goes on.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //The method to be executed at the error time is set and you do not move to the error page
        webView.setWebViewClient(new WebViewClient() {

            // Every error is logged, but the WebView is swapped for the error text only when the
            // failing request is the page being shown and the error is not ORB blocking. For
            // example, a failing image on the explain page returns early because its URL differs
            // from view.getUrl(). If the checks themselves throw, control falls through and the
            // error text is shown.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    final String viewUrl = view.getUrl();
                    final Uri errorUri = request.getUrl();
                    final int errorCode = error.getErrorCode();
                    final CharSequence errorDescription = error.getDescription();

                    LogUtil.s(String.format(Locale.getDefault(), "RakutenExplainationFragment WebView onReceivedError : (%d)%s : %s on %s", errorCode, errorDescription, errorUri, viewUrl));

                    // 表示中のページ以外で起きたエラーは無視する
                    if (errorUri != null && !errorUri.toString().equals(view.getUrl())) {
                        return;
                    }
                    if (errorDescription != null && "net::ERR_BLOCKED_BY_ORB".equals(errorDescription.toString())) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when neither early return fired: the WebView is hidden and the
                // error text takes its place.
                try {
                    webView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Paired with onPageStarted, which shows the indicator again, so each navigation,
                // including redirects, shows and then hides it.
                super.onPageFinished(view, url);

                //ページのロードが終わったら
                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(ViewGroup.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                //ページのロードを開始したら
                progressBar.setVisibility(ViewGroup.VISIBLE);
                loadingText.setVisibility(ViewGroup.VISIBLE);
            }
        });

        //長押しを無効にする
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no text selection
                // or context menu.
                return true;
            }
        });

        //The webview settings
        final WebSettings webSettings = webView.getSettings();
        //Sets whether JavaScript should be enabled or not in this WebView
        webSettings.setJavaScriptEnabled(true);

        //Images Show Setting.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //Click the 楽天ポイント獲得にいく button
        submitBtn.setOnClickListener(new View.OnClickListener() {
            // The portal is opened through the SDK singleton; no URL is built here.
            @Override
            public void onClick(View view) {
                //open Grant Point Detail of Rakuten.
                RakutenReward.getInstance().openPortal();
            }
        });

        //ポイ活でおトクdeAndroid　button click event
        poikatsuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showWebViewActivity returns without doing anything if this constant is null.
                showWebViewActivity(ConnectConfig.URL_OTOKU_BENEFIT);
            }
        });

        //レイアウトが開かれたらURLをロードする
        webView.loadUrl(ConnectConfig.URL_RAKUTEN_EXPLAIN);

        // Posting to a new Handler runs loadAdDelay on a later pass of the main looper, after
        // onCreateView has returned the layout.
        handler = new Handler();
        //To be used to display a Ad(Google AdMob).
        adArea = baseLayout.findViewById(R.id.ad_area);
        //If ad removal is enabled, do not load ad.
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            // With ad removal on, the area collapses and ad_product stays null for the life of
            // this view.
            adArea.setVisibility(View.GONE);
        } else {
            handler.post(new Runnable() {
                @Override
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

        // Enabled here and disabled in onPause, so the observer runs only while this screen is in
        // the foreground.
        getConnectController().enableObserver();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            fragmentActivity.setTitleBarVisible(View.VISIBLE);
            fragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_rakuten));
        }

        //If Admob View Variable isn't null
        if (ad_product != null) {
            // Null until the posted loadAdDelay has run, so the first resume after creation is
            // usually skipped here and done inside loadAdDelay instead.
            try {
                //Ad resume
                ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Mirrors enableObserver in onResume.
        getConnectController().disableObserverWait();

        if (ad_product != null) {
            try {
                ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters. Loading is stopped and both clients are detached so no callbacks reach
     * views being torn down. The WebView is then removed from its parent before destroy(), and the
     * field is nulled last. Throwable is caught so a failure here does not skip the ad and cache
     * cleanup below.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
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
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            // Detaches the ad view that loadAdDelay put into the area.
            adArea.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // After the layout is cleaned up, the whole local cache directory is removed recursively
        // each time this view is destroyed.
        MyApplication.cleanupView(baseLayout);

        //Deleted Unwanted Cache file.
        LocalStorageV4.recursiveRemoveFile(StorageUtil.getLocalCacheDir());
    }

    /**
     * Display the web view activity
     *
     * @param url アプリ内ブラウザで開くURL
     */
    private void showWebViewActivity(String url) {
        // A null URL starts nothing.
        if (url == null) {
            return;
        }
        // The URL travels as the params data of an action of type "webview", put under the
        // "action" extra for WebViewActivity.
        Params params = new Params();
        params.setData(url);
        Action action = new Action();
        action.setType("webview"); //$NON-NLS-1$
        action.setParams(params);

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action); //$NON-NLS-1$
        intent.startActivity();
    }

    /**
     * Takes the preloaded ad for this screen's unit type, puts it into adArea and resumes it at
     * once, because onResume has usually already run while ad_product was null. Any exception is
     * only logged, which can leave ad_product set even though it was never put into the view.
     */
    private void loadAdDelay() {
        try {
            AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
            if (admobPreloadManager != null) {
                ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.RAKUTEN);
                ad_product.intoView(adArea);
                ad_product.resume();
            }
        } catch (Exception e) {
            LogUtil.e("RakutenExplainationFragment.loadAdDelay", e.toString());
        }
    }
}
