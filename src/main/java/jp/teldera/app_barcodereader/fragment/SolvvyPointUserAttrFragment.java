/*
 * Shows a web form for registering or editing user attributes in a WebView, and the "edit"
 * argument decides which form URL is loaded. The iconit id and the device id are URL-encoded into
 * that form's address. A WebViewClient switches between the loading, error and page views. Each
 * time a page finishes, its URL is checked against two completion prefixes to decide whether a
 * close button is shown and whether a registration log entry is written. The close button finishes
 * the host activity, and onDestroyView stops and destroys the WebView.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.net.URLEncoder;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

public class SolvvyPointUserAttrFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private WebView webView;
    private TextView loadingText;
    private TextView errorText;
    private ProgressBar progressBar;
    private Button closeBtn;

    /**
     * Stays false when there are no arguments or the "edit" key is missing, because
     * Bundle.getBoolean defaults to false, so the registration form is the default.
     */
    private boolean isEditMode = false;

    /**
     * Returns the live WebView, or null once onDestroyView has run.
     */
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle saveInstanceState) {
        //引数を取得
        Bundle arguments = getArguments();
        // Arguments are read before any view is built because isEditMode chooses both the URL
        // loaded below and the caption set in onResume.
        if (arguments != null) {
            //編集モードかどうかフラグを取得
            isEditMode = arguments.getBoolean("edit");
        }

        FragmentActivity activity = getActivity();
        // instanceof is also false for a null activity, so the action bar changes are skipped when
        // the host is not a BaseFragmentActivity.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;

            //三点ボタンを非表示にします。
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);

            //ファンクションボタンを消します。
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);

            //削除ボタンを消します。
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);

            //ヘルプボタンを消します。
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup)layoutInflater.inflate(R.layout.fragment_solvvypoint_attr, container, false);
        webView = (WebView)baseLayout.findViewById(R.id.webView);
        progressBar = (ProgressBar)baseLayout.findViewById(R.id.progressBar);
        loadingText = (TextView)baseLayout.findViewById(R.id.loadingText);
        errorText = (TextView)baseLayout.findViewById(R.id.errorText);
        closeBtn = (Button)baseLayout.findViewById(R.id.closeBtn);

        //WebViewタイマーを復帰
        try {
            // WebView timers are shared by every WebView in the process, so this resumes them in
            // case another screen paused them.
            webView.resumeTimers();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        //Web読み込み設定
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only an error whose request URL exactly equals the page's current URL hides the
                // WebView. Subresource failures and ORB blocks are logged only, and if the checks
                // themselves throw, the error view is still shown.
                super.onReceivedError(view, request, error);
                try {
                    //黙るエラーの場合は無視する
                    String startUrl = view.getUrl(); //Viewの表示開始URL＝リソース読み込みを開始した時のURL
                    Uri reqUri = request.getUrl();   //リクエストのURL＝エラーに対応するリソースの取得先URL
                    int code = error.getErrorCode();
                    CharSequence desc = error.getDescription();
                    LogUtil.out(String.format(Locale.getDefault(), "SolvvyPointUserAttrFragment WebView onReceivedError : (%d)%s : %s on %s", code, desc, reqUri, startUrl));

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
                // The loading indicators are hidden here, but an error view shown by
                // onReceivedError stays in place.
                super.onPageFinished(view, url);
                try {
                    //カスタムレイアウトのローディングを消す
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // A prefix match lets completion pages that carry query strings still count.
                    // Any other page, including a later navigation away from the completion page,
                    // hides the close button again.
                    if (    url.startsWith(ConnectConfig.URL_USERATTR_REGIST_FINISHED)
                         || url.startsWith(ConnectConfig.URL_USERATTR_EDIT_FINISHED) ) {
                        //閉じるボタンを表示
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        //閉じるボタンを非表示
                        closeBtn.setVisibility(View.GONE);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    //完了ページに表示されたらログを保存
                    if (url.startsWith(ConnectConfig.URL_USERATTR_REGIST_FINISHED)) {
                        // Only the registration completion page writes this log entry, not the
                        // edit one. It is written each time that page finishes loading, so a
                        // reload adds another entry.
                        LogManager.getInstance().addLogByViewCounts("Reg_SolvvyPoint_UserAttr", "", true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for every navigation, so the indicators reappear for each new page in the
                // form flow.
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
                // handling never runs.
                return true;
            }
        });

        //Web系の設定
        WebSettings webSettings = webView.getSettings();

        //JavaScriptを有効にする
        webSettings.setJavaScriptEnabled(true);

        //Mixed contentを互換モードで許可
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //表示
        try {
            //登録画面URL
            String urlFormat_register = ConnectConfig.URL_USERATTR_REGIST;

            //編集画面URL
            String urlFormat_edit = ConnectConfig.URL_USERATTR_EDIT;

            // For example, arguments with edit=true load URL_USERATTR_EDIT, and no arguments load
            // URL_USERATTR_REGIST.
            String urlFormat = (isEditMode) ? urlFormat_edit : urlFormat_register;

            String iconitId = User.getInstance().getIconitId();

            // Note the order in the format call below: the iconit id fills the first placeholder
            // and the device id the second. Both are encoded as UTF-8 form data, so "a b&c"
            // becomes "a+b%26c".
            String deviceId = PointMissionManager.getInstance().getDeviceId(getContext());

            //パラメータはURLエンコードして渡す
            webView.loadUrl(String.format(urlFormat,
                    URLEncoder.encode(iconitId, "UTF-8"),
                    URLEncoder.encode(deviceId, "UTF-8") ) );
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // The close button starts hidden and is shown only by onPageFinished when a completion
        // page loads.
        closeBtn.setVisibility(View.GONE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Finishing the activity closes this screen, with no result code set.
                    activity.finish();
                }
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        // The caption is chosen from the same isEditMode flag that picked the form URL, so the
        // title always matches the form on screen.
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity)activity;

            //タイトルバーを表示
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);

            //アクションバーのタイトルを変更
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(
                            isEditMode? R.string.solvvypoint_userattr_edit : R.string.solvvypoint_userattr_regist));
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped, removed from its parent before destroy() and then nulled.
        // Everything sits inside a Throwable catch so cleanupView still runs.
        super.onDestroyView();

        try {
            webView.stopLoading();
            webView.setWebChromeClient(null);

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
}
