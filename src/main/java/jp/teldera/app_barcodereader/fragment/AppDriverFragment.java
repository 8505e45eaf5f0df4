/*
 * Shows a web page inside a WebView, choosing the production or sandbox endpoint with
 * ConnectConfig.isProductuon() and signing the query with a SHA-256 digest built from fixed
 * parameters, the SettingsV4 user id and a secret key. onCreateView wires the WebViewClient first,
 * then posts the load to handler so that getAppDriverUrl and loadUrl run after the view has been
 * returned. A null URL hides the WebView and shows errorText. The client toggles progressBar and
 * loadingText on each page load, swaps in errorText on main-page errors, and intercepts the
 * iconitow scheme to close the activity or open an external viewer. onDestroyView tears the
 * WebView down and nulls it, so goBack afterwards lands in its catch and returns false.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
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

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AppDriverFragment extends BaseFragment {

    private static final String SITE_ID = "YOUR_APPDRIVER_SITE_ID";
    private static final String MEDIA_ID = "YOUR_APPDRIVER_MEDIA_ID";
    private static final String SECRET_KEY = "YOUR_APPDRIVER_SECRET_KEY";
    private static final String SANDBOX_SITE_ID = "YOUR_APPDRIVER_SANDBOX_SITE_ID";
    private static final String SANDBOX_MEDIA_ID = "YOUR_APPDRIVER_SANDBOX_MEDIA_ID";
    private static final String SANDBOX_SECRET_KEY = "YOUR_APPDRIVER_SANDBOX_SECRET_KEY";
    /**
     * Six placeholders filled in order: site id, appfrom, gift type, user identifier, media id and
     * the 64-digit hex digest.
     */
    private static final String OW_URL = "https://appdriver.jp/5/v1/index/%s?appfrom=%s&gift_type=%s&identifier=%s&media_id=%s&digest=%s";
    /**
     * Takes exactly the same arguments as OW_URL, so getAppDriverUrl can swap the base without
     * changing its format call.
     */
    private static final String OW_SANDBOX_URL = "https://sandbox.appdriver.jp/5/v1/index/%s?appfrom=%s&gift_type=%s&identifier=%s&media_id=%s&digest=%s";
    /**
     * Used both as the appfrom query value and as the first field of the digest input, so changing
     * it changes the signature as well as the URL.
     */
    private static final String APPFROM = "get_contents";
    private static final String GIFTTYPE = "box";

    public AppDriverFragment() {
        // Required empty public constructor
    }

    private ViewGroup baseLayout;
    private WebView webView;
    private TextView loadingText;
    private TextView errorText;
    private ProgressBar progressBar;

    /**
     * Returns null before onCreateView and after onDestroyView.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            // Hides the action bar menu and function button while this page is shown; onResume
            // then restores the title bar and caption.
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_appdriver, container, false);

        webView = (WebView) baseLayout.findViewById(R.id.webView);
        progressBar = (ProgressBar) baseLayout.findViewById(R.id.progressBar);
        loadingText = (TextView) baseLayout.findViewById(R.id.loadingText);
        errorText = (TextView) baseLayout.findViewById(R.id.errorText);

        // resumeTimers acts on every WebView in the process, undoing any earlier pauseTimers so
        // page JavaScript timers run again.
        try {
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    //ここでユーザが指定したリンクをタップした時にリクエストが流れてくるのでここからWebViewでアプリ内部のアクションを呼び出すURLを横取りする
                    Uri uri = request.getUrl();
                    // Only the iconitow scheme is handled here. Host back closes the activity.
                    // Host browser hands its url query parameter to an ACTION_VIEW intent.
                    // Anything else returns false so the WebView loads it itself, including a
                    // browser link whose url parameter is missing or empty.
                    if ("iconitow".equals(uri.getScheme())) {
                        String host = uri.getHost();
                        if ("back".equals(host)) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            return true;
                        } else if ("browser".equals(host)) {
                            String param = uri.getQueryParameter("url");
                            if (param != null && param.length() > 0) {
                                // If no app handles the URI, startActivity throws, the catch logs
                                // it, and the method returns false, so the WebView tries the link
                                // in place.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(param)));
                                view.stopLoading();
                                return true;
                            }
                        }
                    }
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    //本来はError時にこっちにくる
                    String urlViewError = view.getUrl();
                    Uri urlRequestError = request.getUrl();
                    int code = error.getErrorCode();
                    CharSequence description = error.getDescription();
                    LogUtil.s(String.format(Locale.getDefault(), "AppDriverFragment WebView onReceivedError : (%d)%s : %s on %s", code, description, urlRequestError, urlViewError));

                    //表示中のページ以外へのリクエストのエラーは無視する
                    if (urlRequestError != null && !urlRequestError.toString().equals(view.getUrl())) {
                        return;
                    }
                    //ORBによるブロックのエラーは無視する
                    if (description != null && "net::ERR_BLOCKED_BY_ORB".equals(description.toString())) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when neither filter returned, and also when reading the error details
                // threw.
                try {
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
                    // onPageStarted and onPageFinished fire for every navigation, so the loader
                    // reappears each time a link is followed inside the WebView.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                try {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Consuming the long click suppresses text selection and the link context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //長押しメニュー無効
                return true;
            }
        });

        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        // Compatibility mode lets some insecure content, such as images, load on an HTTPS page
        // while still blocking riskier kinds.
        set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The view starts in the content state; only a null URL or a main-page error flips it to
        // errorText.
        errorText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        //ロード処理はpostして後から実行する
        handler = new Handler();
        // If getAppDriverUrl throws, the runnable returns without showing errorText, unlike the
        // null-URL case below.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String url = null;
                try {
                    url = getAppDriverUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (url == null) {
                        errorText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        return;
                    }
                    webView.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the caption comes back after returning from another screen or
        // from the external viewer.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);

            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_ow));
        }
    }

    @Override
    public void onDestroyView() {
        // Loading is stopped and both clients are detached first, so no callback touches these
        // views during teardown. The WebView is removed from its parent before destroy().
        super.onDestroyView();
        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            if (webView.getParent()!=null) {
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

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Returns true only when the WebView had history to step back through and consumed the back
     * action; false means nothing was done.
     */
    public boolean goBack() {
        try {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null when the fragment is detached, when SettingsV4 has no user id, or when hashing
     * fails; the posted loader treats null as an error.
     */
    private String getAppDriverUrl() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        String owUserId = null;
        String siteId;
        String mediaId;
        String secretKey;
        String fkm;
        String urlBase;
        // Credentials and base URL are chosen together, so production keys are never paired with
        // the sandbox host.
        if (ConnectConfig.isProductuon()) {
            siteId = SITE_ID;
            mediaId = MEDIA_ID;
            secretKey = SECRET_KEY;
            urlBase = OW_URL;
        } else {
            siteId = SANDBOX_SITE_ID;
            mediaId = SANDBOX_MEDIA_ID;
            secretKey = SANDBOX_SECRET_KEY;
            urlBase = OW_SANDBOX_URL;
        }

        try {
            owUserId = SettingsV4.getInstance().getOwUserId();
            if (owUserId == null) {
                throw new Exception("owUserId is null");
            }

            //SHA-256ダイジェストを16進64桁で付与する
            String str = String.format("%s;%s;%s;%s;%s", APPFROM, GIFTTYPE, owUserId, mediaId, secretKey);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative. %064x restores the leading zeros that
            // BigInteger drops, so a digest whose first byte is 0x00 still prints as 64 digits
            // instead of 62.
            BigInteger no = new BigInteger(1, md.digest());
            fkm = String.format("%064x", no);

            return String.format(urlBase, siteId, APPFROM, GIFTTYPE, owUserId, mediaId, fkm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
