/*
 * Shows a survey page in a WebView and turns its completion into a reward step for the hosting
 * activity. The page address is built from a URL template filled with the URL-encoded user id and
 * device id. The WebViewClient sends one detail URL to a separate WebView screen instead of
 * navigating to it. It toggles the loading views as pages start and finish, and replaces the page
 * with an error text when the main page fails. When a page whose URL starts with the finished
 * prefix loads, it reveals the point button, asks a WupMissionActivity host for its point dialog
 * and swaps the input-stage ad for the finish-stage ad. The point button hands a result back to
 * the activity and closes it.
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
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.activity.WupMissionActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.LogUtil;

public class EnqueteFragment extends BaseFragment {
	private ViewGroup baseLayout;
    private WebView webView;
	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView errorText;

	private Button pointBtn;

	/**
	 * The ad currently on screen. loadAdDelay1 sets it to the input unit and loadAdDelay2 replaces
	 * it with the finish unit. It stays null until the first posted load runs, or for good when
	 * ads are disabled, so onResume and onPause check for null before using it.
	 */
	private AdProduct ad_product;

    /**
     * adArea1 holds the input-stage ad and adArea2 the finish-stage ad; each loader shows its own
     * slot and hides the other, so only one is visible at a time.
     */
    private ViewGroup adArea1;
    private ViewGroup adArea2;

	/**
	 * Returns null once onDestroyView has run, because the view is destroyed and the field cleared
	 * there.
	 */
	public WebView getWebView() {
		return webView;
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final Activity activity = getActivity();
		// Only a BaseFragmentActivity host has its action bar menu and function button hidden; any
		// other host is left as it is.
		if(activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity ficom = (BaseFragmentActivity)activity;
			// ボタン類をハイド
			ficom.setActionBarMenuVisible(View.GONE);
			ficom.setActionBarFunctionButtonVisible(View.GONE);
		}

        // Layoutのルート
        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_enquete, container, false);
		// WebView
        webView = baseLayout.findViewById(R.id.webView);
		// プログレスバー
		progressBar = baseLayout.findViewById(R.id.progressBar);
		// ローディングテキスト
		loadingText = baseLayout.findViewById(R.id.loadingText);
		// エラーテキスト
		errorText = baseLayout.findViewById(R.id.errorText);
		// ボタン
		pointBtn = baseLayout.findViewById(R.id.pointBtn);

		// WebViewのタイマーを再開
		try {
			// WebView.resumeTimers acts on the timers of every WebView in the process, not only
			// this one, so this undoes a pauseTimers made anywhere else in the app.
			webView.resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // WebViewクライアント設定
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				// The match is an exact string comparison with URL_ENQUETE_DETAIL, so the same
				// address with an extra query string is loaded normally. A match opens
				// WebViewActivity and returns true, so this WebView stays on the current page. Any
				// other URL, or an exception, returns false and the WebView loads the address
				// itself.
				try {
					Uri url = request.getUrl();
					if (ConnectConfig.URL_ENQUETE_DETAIL.equals(url.toString())) {
						// お知らせ画面表示
						showWebViewActivity(url.toString());
						// このページを表示しない
						view.stopLoading();
						return(true);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				return(false);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// The request URL is compared with the URL the view is showing so that a failed
				// sub-resource is only logged. Errors described as ERR_BLOCKED_BY_ORB are also
				// ignored. If these checks throw, control falls through to the error display.
				try {
					String failUrl = view.getUrl();
					Uri url = request.getUrl();
					int code = error.getErrorCode();
					CharSequence desc_seq = error.getDescription();
					LogUtil.s(String.format(Locale.getDefault(),
							"EnqueteFragment WebView onReceivedError : (%d)%s : %s on %s",
							code, desc_seq, url, failUrl));

					// Example: a failed image request whose URL differs from view.getUrl() returns
					// here and leaves the page visible.
					if(url != null && !url.toString().equals(view.getUrl())) {
						return;
					}
					if(desc_seq != null) {
						String desc = desc_seq.toString();
						if("net::ERR_BLOCKED_BY_ORB".equals(desc)) {
							return;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Nothing in this class makes the WebView visible again, so after a main-page
				// error the error text stays up for the rest of this view's life.
				try {
					// ページ読み込みエラー
					webView.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs for every finished load, including error pages, so the loading views never
				// stay up after a failure.
				try {
					// プログレスバー
					progressBar.setVisibility(View.GONE);
					// ローディングテキスト
					loadingText.setVisibility(View.GONE);
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// A prefix match, so the finished URL with any query string also counts. It is
					// checked on each finished load, so reloading the finished page shows the
					// dialog and swaps the ad again.
					if(url.startsWith(ConnectConfig.URL_ENQUETE_FINISHED)) {
						// アンケート完了
						pointBtn.setVisibility(View.VISIBLE);
						// ujokuchid=3 (アンケートミッション) のタイミングで実行すること
						FragmentActivity currentActivity = getActivity();
						// The 3 here matches the 3 passed to prepareWup further down in
						// onCreateView. Other hosts get no dialog.
						if (currentActivity instanceof WupMissionActivity) {
							((WupMissionActivity) currentActivity).showPointActionDialog(3, 0);
						}

						// onPageFinished runs on the main thread after onCreateView has returned,
						// so handler is assigned by then. The same delete-ad flag that suppressed
						// the first ad also suppresses the finish ad.
						if(!SettingsV4.getInstance().getDeleteAdFlag()) handler.post(new Runnable() {
							@Override
							public void run() {
								loadAdDelay2();
							}
						});
					} else {
						// ポイントを獲得するボタンを隠す
						pointBtn.setVisibility(View.GONE);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					// Writes a view-count log entry when a page under the user-attribute
					// registration prefix finishes loading; this check does not depend on the
					// survey-finished check above.
					if(url.startsWith(ConnectConfig.URL_USERATTR_REGIST_FINISHED)) {
						// ログ
						LogManager.getInstance().addLogByViewCounts("Reg_SolvvyPoint_UserAttr", "", true);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
					// プログレスバー
					progressBar.setVisibility(View.VISIBLE);
					// ローディングテキスト
					loadingText.setVisibility(View.VISIBLE);
				} catch(Exception e) {
					e.printStackTrace();
				}
            }
        });
        // Returning true consumes the long press, so the WebView never starts text selection or a
        // context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {		// WebViewのロングタップを無効にします
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // enabling JavaScript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        // enabling mixed scheme
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 読込み
		try {
			// URL_ENQUETE takes two %s values, the encoded user id and then the encoded device id.
			// Encoding keeps characters such as & or = from splitting the query. If either id
			// cannot be encoded, the exception is only printed and no page is loaded.
			webView.loadUrl(String.format(ConnectConfig.URL_ENQUETE,
					URLEncoder.encode(User.getInstance().getIconitId(), "UTF-8"),
					URLEncoder.encode(PointMissionManager.getInstance().getDeviceId(getContext()), "UTF-8")
			));
		} catch(Exception e) {
			e.printStackTrace();
		}

		// ポイント獲得ボタン
		pointBtn.setVisibility(View.GONE);
		pointBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				if(activity != null) {
					// The extra select=1 distinguishes this result from the bare RESULT_OK set at
					// the end of onCreateView, which this call replaces before the activity
					// closes.
					Intent intent = new Intent();
					intent.putExtra("select", 1);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		});

		// Handlerを生成
		handler = new Handler();

        // 広告
        adArea1 = baseLayout.findViewById(R.id.ad_area);
        adArea2 = baseLayout.findViewById(R.id.ad_area2);
        // With the delete-ad flag set, both slots are hidden and no ad is requested, so ad_product
        // stays null.
        if(SettingsV4.getInstance().getDeleteAdFlag()) {
            // 広告非表示
            adArea1.setVisibility(View.GONE);
            adArea2.setVisibility(View.GONE);
        } else {
            // ちょっと遅らせる
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay1();
                }
            });
        }

        // Only a WupMissionActivity host is prepared, with the same mission number 3 that
        // onPageFinished passes to showPointActionDialog.
        if(activity instanceof WupMissionActivity) {
	        // wup準備
	        ((WupMissionActivity)activity).prepareWup(3);
		}

		// Sets a plain RESULT_OK straight away, so the activity reports OK even if the user leaves
		// before finishing the survey; only the point button adds the select extra.
		if(activity != null) {
			activity.setResult(Activity.RESULT_OK);
		}

		return baseLayout;
    }

	@Override
	public void onResume() {
		super.onResume();

		final Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity ficom = (BaseFragmentActivity)activity;
			// TitleBarを表示する
			ficom.setTitleBarVisible(View.VISIBLE);
			// ヘッダーメッセージ表示
			ficom.setActionBarCaption(MyApplication.getResourceString(R.string.enquetemission_name));
		}

		// ad_product is null before the posted ad load runs and when ads are disabled.
		if (null != ad_product) {
			try {
				ad_product.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (null != ad_product) {
			try {
				ad_product.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// WebView破棄
        try {
            // Loading is stopped and the view detached from its parent before destroy, then the
            // field is cleared. The whole block catches Throwable, so a failure here still lets
            // the ad slots and layout be cleaned up below.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            unregisterForContextMenu(webView);
            if (webView.getParent() != null) {
                try {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch(Throwable ex) {
            ex.printStackTrace();
        }

        try {
            // Empties both ad slots; ad_product itself is kept.
            adArea1.removeAllViews();
            adArea2.removeAllViews();
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Layoutのルート
		MyApplication.cleanupView(baseLayout);
	}

	/**
	 * Wraps the URL in an Action of type "webview", with the URL as its Params data, and starts
	 * WebViewActivity with it through IconitStackIntent. A null URL returns without opening
	 * anything.
	 */
	private void showWebViewActivity(String url) {
        if (url == null) return;

        Params oParams = new Params();
        oParams.setData(url);

        Action oAction = new Action();
        oAction.setType("webview");
        oAction.setParams(oParams);

        IconitStackIntent stackIntent = IconitStackIntent.createIntent(getActivity());
        stackIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        stackIntent.putExtra("action", oAction);
        stackIntent.startActivity();
    }

    /**
     * Shows the input slot, hides the finish slot and places the ENQUETE_INPUT ad into the input
     * slot. The ENQUETE_FINISH result is requested here but not kept; loadAdDelay2 asks for it
     * again. If there is no manager, the slots are switched but stay empty. Exceptions are only
     * logged.
     */
    private void loadAdDelay1() {
        try {
            adArea1.setVisibility(View.VISIBLE);
            adArea2.setVisibility(View.GONE);

            // 広告生成
            AdmobPreloadManager adMgr = MyApplication.getMyApplication().getAdmobPreloadManager();
            if(adMgr != null) {
                ad_product = adMgr.get(AdmobPreloadManager.UNIT_TYPE.ENQUETE_INPUT);
                ad_product.intoView(adArea1);
                ad_product.resume();

                // 終了用も読込み
                adMgr.get(AdmobPreloadManager.UNIT_TYPE.ENQUETE_FINISH);
            }
        } catch(Exception e) {
            LogUtil.e("loadAdDelay1", e.toString());
        }
    }

    /**
     * The reverse of loadAdDelay1: only the finish slot is visible. Reassigning ad_product means
     * later onResume and onPause calls reach only the finish ad, not the earlier input ad.
     */
    private void loadAdDelay2() {
        try {
            adArea1.setVisibility(View.GONE);
            adArea2.setVisibility(View.VISIBLE);

            // 広告生成
            AdmobPreloadManager adMgr = MyApplication.getMyApplication().getAdmobPreloadManager();
            if(adMgr != null) {
                ad_product = adMgr.get(AdmobPreloadManager.UNIT_TYPE.ENQUETE_FINISH);
                ad_product.intoView(adArea2);
                ad_product.resume();
            }
        } catch(Exception e) {
            LogUtil.e("loadAdDelay2(1)", e.toString());
        }
    }
}
