/*
 * Shows a remote web page inside a WebView and builds its address from the user's iconit id and a
 * device id, picking a production or sandbox template by configuration. onCreateView inflates the
 * layout, adjusts the host activity's action bar and installs a WebViewClient. That client
 * switches between the loading, error and page views, and it handles links with the `iconitow`
 * scheme itself. The page load is then posted to a Handler, so the URL is built and loaded after
 * the view has been returned. The webView field is shared by the client callbacks, goBack and
 * onDestroyView, and onDestroyView destroys the WebView and sets the field to null.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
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

import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

public class SkyFlagFragment extends BaseFragment {
    private TextView loadingText;
    private TextView errorText;
    private ProgressBar progressBar;
    private WebView webView;
    private ViewGroup baseLayout;

    //SkyFlag画面URL
    private static final String OW_URL = "https://ow.skyflag.jp/ad/p/ow/index?_owp=YOUR_SKYFLAG_OWP_ID&suid=%s&spram1=%s";
    //SkyFlag画面URL(テスト用・SandBox環境)
    private static final String OW_SANDBOX_URL = "https://ow.stg.skyflag.jp/ad/p/ow/index?_owp=YOUR_SKYFLAG_SANDBOX_OWP_ID&suid=%s&spram1=%s";

    /**
     * Returns the live WebView, or null once onDestroyView has run.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle saveInstanceState) {
        FragmentActivity activity = getActivity();
        // instanceof is false for a null activity as well, so the action bar changes are skipped
        // when the fragment is detached or hosted by another activity type.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;

            //アイコンをクリック可能にします。
            baseFragmentActivity.setActionBarIconClickable(true);
            //三点ボタンを非表示にします。
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            //ファンクションボタンを消します。
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            //削除ボタンを消します。
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            //ヘルプボタンを消します。
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        baseLayout = (ViewGroup)layoutInflater.inflate(R.layout.fragment_slyflag, container, false);
        webView = baseLayout.findViewById(R.id.webView);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        loadingText = baseLayout.findViewById(R.id.loadingText);
        errorText = baseLayout.findViewById(R.id.errorText);

        //WebViewタイマーを復帰
        try {
            // WebView timers are global to every WebView in the process, so this undoes any
            // earlier pauseTimers call made elsewhere before this page starts.
            webView.resumeTimers();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        //Web読み込み設定
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    Uri uri = request.getUrl();
                    String scheme = uri.getScheme();
                    LogUtil.out("SkyFlag url: " + uri);

                    if ("iconitow".equals(scheme)) {
                        String host = uri.getHost();

                        if ("back".equals(host)) {
                            //リンク先でbackが指定されていれば前の画面に戻る
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                            // Returns true even when the activity is already gone, so the
                            // custom-scheme link itself is never loaded.
                            return true;
                        }

                        if ("browser".equals(host)) {
                            //リンク先でbrowserが指定されていればパラメータのURLを端末のブラウザで表示
                            String url = uri.getQueryParameter("url");
                            if ((url != null) && (!url.isEmpty()) ) {
                                // getQueryParameter has already decoded the value, so the parsed
                                // Uri is the plain target address; if no app can handle it,
                                // startActivity throws and the catch below makes the method return
                                // false.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                view.stopLoading();
                                return true;
                            }
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the main document switches to the error view. A failed
                // subresource, such as an image whose URL differs from view.getUrl(), is logged
                // and ignored, and so is an ORB block.
                super.onReceivedError(view, request, error);
                try {
                    //黙るエラーの場合は無視する
                    String startUrl = view.getUrl(); //Viewの表示開始URL＝リソース読み込みを開始した時のURL
                    Uri reqUri = request.getUrl();   //リクエストのURL＝エラーに対応するリソースの取得先URL
                    int code = error.getErrorCode();
                    CharSequence desc = error.getDescription();
                    LogUtil.out(String.format(Locale.getDefault(), "SkyFlagFragment WebView onReceivedError : (%d)%s : %s on %s", code, desc, reqUri, startUrl));

                    // The check is an exact string comparison, so the page URL and the failing
                    // request URL must match character for character before the error view is
                    // shown.
                    if (null != reqUri) {
                        if (!reqUri.toString().equals(view.getUrl())) {
                            return; //リソースリクエストURLと表示中URLが違う場合は無視
                        }
                    }
                    if (null != desc) {
                        if ("net::ERR_BLOCKED_BY_ORB".equals(desc.toString())) {
                            return; //ERR_BLOCKED_BY_ORBは無視
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    //カスタムレイアウトのerrorTextとwebViewの切り替え
                    webView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the loading indicators are hidden here; this does not undo the error view
                // set by onReceivedError.
                super.onPageFinished(view, url);
                try {
                    //カスタムレイアウトのローディングを消す
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each navigation, including redirects and in-page link loads, so the
                // indicators reappear every time the WebView starts a new page.
                super.onPageStarted(view, url, favicon);
                try {
                    //カスタムレイアウトのローディングを表示
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //WebViewの長押しを無効にします。
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });

        //Web系の設定
        WebSettings webSettings = webView.getSettings();

        //JavaScriptを有効にする
        webSettings.setJavaScriptEnabled(true);

        //Mixed contentを互換モードで許可
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //スカイフラグ画面表示
        handler = new Handler();
        // handler is a field from BaseFragment. Posting defers the load until after onCreateView
        // returns, and getSkyFlagUrl returning null, because there is no context or an id lookup
        // failed, shows the error text instead of a blank page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getSkyFlagUrl();
                    if (url == null) {
                        errorText.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        return;
                    }
                    webView.loadUrl(url);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        // The title bar and caption are set on every resume rather than once, so they are restored
        // whenever this fragment comes back to the foreground.
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;

            //タイトルバーを表示
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);

            //アクションバーのタイトルを変更
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(getCaptionId()));
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order matters. Loading is stopped and the clients are detached so no callback
        // touches views being released, the WebView is removed from its parent before destroy(),
        // and the field is nulled so later calls such as goBack fail inside their own try blocks.
        super.onDestroyView();

        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);

            unregisterForContextMenu(webView);

            // remove WebView from parent view
            if (webView.getParent() != null) {
                try {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Returns true when a step back in the WebView's own history was taken, so the caller can skip
     * its default back handling. It returns false when there is no history, or when webView is
     * already null and the resulting exception is caught.
     */
    public boolean goBack() {
        try {
            if(webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Protected so a subclass can show a different action bar caption while reusing the same page
     * logic.
     */
    protected int getCaptionId() {
        return R.string.skyflag_name;
    }

    /**
     * The suid slot receives the device id and the spram1 slot the iconit id, inserted without URL
     * encoding. For example, device id "abc" and iconit id "123" give a URL ending in
     * "&suid=abc&spram1=123". It returns null when there is no context or when either lookup
     * throws.
     */
    protected String getSkyFlagUrl() {
        //URLにデバイスIDとユーザーのIDを付加
        Context context = getContext();
        if (context == null) {
            return null;
        }

        // isProductuon selects the production template; otherwise the sandbox template is used.
        String urlFormat = ConnectConfig.isProductuon() ? OW_URL : OW_SANDBOX_URL;

        String deviceId;
        String iconitId;

        try {
            iconitId = User.getInstance().getIconitId();

            deviceId = PointMissionManager.getInstance().getDeviceId(context);

            return String.format(urlFormat, deviceId, iconitId);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
