/*
 * Shows an article web page in a WebView and records a point-mission action once the reader
 * scrolls to its end. onCreateView hides action bar items, installs the WebView callbacks and
 * loads ConnectConfig.URL_RPG, formatted with today's action count for mission 2 plus one. The
 * scroll listener calls actionOtokuMission near the bottom of the page. That method guards itself
 * with isActioned, checks the mission's daily maximum through PointMissionManager, runs a
 * PointActionTask and reacts to its result with status updates and dialogs. goBack lets the host
 * step back through the WebView history, and onDestroyView tears the WebView down.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * お得な情報記事画面
 */
public class OtokuArticleFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private WebView webView;
    /**
     * Set the first time actionOtokuMission gets past its handler check and never reset, so the
     * mission action is attempted at most once per fragment instance.
     */
    private boolean isActioned = false;
    private ProgressBar progressBar;
    private TextView loadingText;
    private TextView errorText;

    public WebView getWebView() {
        return webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) fragmentActivity;
            baseFragmentActivity.setActionBarIconClickable(true);
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
        }
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_otoku_article, container, false);
        webView = baseLayout.findViewById(R.id.webView);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        loadingText = baseLayout.findViewById(R.id.loadingText);
        errorText = baseLayout.findViewById(R.id.errorText);

        try {
            // resumeTimers acts on every WebView in the process, not only this one.
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    String viewUrl = view.getUrl();
                    Uri requestUrl = request.getUrl();
                    int errorCode = error.getErrorCode();
                    CharSequence errorDescription = error.getDescription();
                    String errorString = String.format(Locale.getDefault(), "OtokuArticleFragment WebView onReceivedError : (%d)%s : %s on %s", errorCode, errorDescription, requestUrl, viewUrl);
                    LogUtil.s(errorString);
                    // 表示中ページ以外のリソースのエラーは表示しない
                    boolean isAllowErrorDomain = (requestUrl != null && !requestUrl.toString().equals(view.getUrl()));
                    // Cross-Origin(クロスオリジン)リソースリクエストのエラーは無視
                    boolean isOrbError = (errorDescription != null && "net::ERR_BLOCKED_BY_ORB".equals(errorDescription.toString()));
                    // Errors for any request other than the page URL itself are ignored, e.g. a
                    // failed image on the article. ORB-blocked requests are ignored as well. A
                    // main-page failure, or an error with a null request URL, replaces the WebView
                    // with errorText.
                    if (isAllowErrorDomain || isOrbError) {
                        return;
                    }
                    // エラー表示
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
                    // The loading indicators are hidden when any page finishes, including one that
                    // failed to load.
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
                    // Every navigation shows the indicators again, including links followed inside
                    // the page.
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, does not run.
                return true;
            }
        });

        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!isActioned) {
                    try {
                        // Content height is in CSS pixels and is scaled to device pixels. Example:
                        // density 2.0 and content height 1000 give 2000; with a measured height of
                        // 800 the action fires once scrollY exceeds 2000 - 800 - 50 = 1150.
                        float scale = webView.getResources().getDisplayMetrics().density;
                        int contentHeight = (int)(webView.getContentHeight() * scale);
                        int deviceHeight = webView.getMeasuredHeight();
                        if (scrollY > contentHeight - deviceHeight - 50) {
                            actionOtokuMission();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 「http://」の画像等のコンテンツは読み込む（スクリプトは読み込まない）

        // Today's action count for mission 2 plus one fills the URL format, so with no actions yet
        // today the value passed is 1.
        int count = PointMissionManager.getInstance().countMissionAction(new Date(), 2L);
        String url = String.format(Locale.getDefault(), ConnectConfig.URL_RPG, count+1);
        webView.loadUrl(url);

        // prepareWup is called, with the same mission number 2, only when the host is a
        // WupMissionActivity.
        if (fragmentActivity instanceof WupMissionActivity) {
            ((WupMissionActivity)fragmentActivity).prepareWup(2);
        }
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) fragmentActivity;
            baseFragmentActivity.setTitleBarVisible(View.VISIBLE);
            baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.otokumission_name));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Loading is stopped and the clients are detached before destroy so no callback
            // touches views being torn down; Throwable is caught so cleanup failures never escape.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            if(webView.getParent()!=null){
                try {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            webView.removeAllViews();
            webView.destroy();
            // With the field null, a later goBack or scroll callback hits a NullPointerException;
            // their own catch blocks absorb it, and goBack then returns false.
            webView = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * webViewの戻る処理
     */
    public boolean goBack() {
        try {
            // True means the WebView consumed the back step; false means it had no history or
            // failed.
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
     * お得な情報を読み終わった時の処理（ミッションアクション）
     */
    private void actionOtokuMission() {
        // Returning here leaves isActioned false, so a later scroll event tries again.
        if (handler == null) {
            return;
        }
        // isActioned is set inside the lock before any other check, so a second call returns at
        // once, even if this one stops early because mission info is missing or the daily maximum
        // is reached.
        synchronized (this) {
            if (isActioned) {
                return;
            }
            isActioned = true;
            PointMissionListItem otokuMissionInfo = PointMissionManager.getInstance().getMissionInfo(2L);
            if (otokuMissionInfo == null) {
                return;
            }
            int count = PointMissionManager.getInstance().countMissionAction(new Date(), 2L);
            // Example: with a max of 3 and 3 actions already recorded today, no task is started.
            if (count >= otokuMissionInfo.getMax()) {
                return;
            }
            PointActionTask task = new PointActionTask(handler, new PointActionTask.Listener() {
                @Override
                public void onPostExecute(PointActionResponse res) {
                    try {
                        // On "OK" the returned status, count and next values are stored and saved
                        // before the points dialog is shown through the WupMissionActivity host.
                        if ("OK".equals(res.result)) {
                            PointMissionManager.getInstance().updateMissionStatus(2L, res.status, res.count, res.next);
                            PointMissionManager.getInstance().save();
                            FragmentActivity fragmentActivity = getActivity();
                            if (fragmentActivity instanceof WupMissionActivity) {
                               ((WupMissionActivity) fragmentActivity).showPointActionDialog(2, res.points);
                            }
                        } else {
                            // 同意取消されている場合
                            if (res.errcode == 201) {
                                // flagをfalseに
                                PointMissionManager.setAgreeFlag(false);
                                // Pressing this dialog's button finishes the host activity.
                                showDialog(R.string.solvvypoint, R.string.fatal_error, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                });
                            } else if (res.errcode == 202) {
                                // Error code 202 marks the mission DONE with count 0 and saves it,
                                // with no dialog.
                                PointMissionManager.getInstance().updateMissionStatus(2L, "DONE", 0, null);
                                PointMissionManager.getInstance().save();
                            } else {
                                // Any other error code shows a generic error dialog with no button
                                // listener.
                                showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    try {
                        // On a communication error the action is stored through addHoldingData; it
                        // is saved and the user told only when that call returns true.
                        boolean isSucess = PointMissionManager.getInstance().addHoldingData(2L);
                        if (isSucess) {
                            PointMissionManager.getInstance().save();
                            showDialog(R.string.solvvypoint, R.string.pointmission_error_action, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            task.execute(getContext(), 2L);
        }

        // WUPミッション画面の結果を設定
        Activity activity = getActivity();
        if (activity != null) {
            // Reached only after a task was started, because every early return inside the
            // synchronized block leaves the method.
            activity.setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    private void showDialog(int titleRes, int messageRes, DialogInterface.OnClickListener listener) {
        String title = MyApplication.getResourceString(titleRes);
        String message = MyApplication.getResourceString(messageRes);
        showDialog(title, message, listener);
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        Bundle args = new Bundle();
        // The dialog is built with cancel set to false; the listener may be null, as several
        // callers pass.
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        simpleDialogFragment.setArguments(args);
        simpleDialogFragment.setListener(listener);
        // The cast needs the host to be the app's own FragmentActivity type, where DialogUtil
        // shows the dialog fragment.
        jp.teldera.app_barcodereader.activity.FragmentActivity fragmentActivity = (jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity();
        DialogUtil.showDialogFragment(fragmentActivity, simpleDialogFragment);
    }
}
