/*
 * Shows a fortune-telling page in a WebView. Japanese-language devices get a fixed URL, while
 * other devices get a translation-proxy address asking for the page to be rendered in the device
 * language. The WebViewClient toggles the loading views as pages start and finish and shows an
 * error text when the main page fails. One ad is built after the view is returned, then resumed,
 * paused and destroyed with the fragment's lifecycle. goBack lets the host route a back press into
 * the WebView's history first.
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

import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdCreator;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.util.DeviceUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class FortuneFragment extends BaseFragment {
	private ViewGroup baseLayout;
    private WebView webView;
	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView errorText;

	/**
	 * Created by loadAdDelay. It is destroyed and set back to null in onDestroyView, so the null
	 * checks in onResume and onPause skip it until the next load.
	 */
	private AdProduct ad_product;

	public WebView getWebView() {
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final FragmentActivity activity = getActivity();
		// Besides hiding the buttons, this makes the action bar icon clickable. Hosts that are not
		// a BaseFragmentActivity are left unchanged.
		if(activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity ficom = (BaseFragmentActivity)activity;
			// ボタン類をハイド
			ficom.setActionBarIconClickable(true);
			ficom.setActionBarMenuVisible(View.GONE);
			ficom.setActionBarFunctionButtonVisible(View.GONE);
			ficom.setActionBarRemoveAllTrashButtonVisible(View.GONE);
			ficom.setActionbarHelpButtonVisible(View.GONE);
		}

		// Layoutのルート
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_fortune, container, false);
		// WebView
		webView = baseLayout.findViewById(R.id.webView);
		// プログレスバー
		progressBar = baseLayout.findViewById(R.id.progressBar);
		// ローディングテキスト
		loadingText = baseLayout.findViewById(R.id.loadingText);
		// エラーテキスト
		errorText = baseLayout.findViewById(R.id.errorText);

		// WebViewのタイマーを再開
		try {
			// resumeTimers applies to every WebView in the process, so this undoes a pauseTimers
			// made elsewhere.
			webView.resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// WebViewクライアント設定
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				try {
					String failUrl = view.getUrl();
					Uri url = request.getUrl();
					int code = error.getErrorCode();
					CharSequence desc_seq = error.getDescription();
					LogUtil.s(String.format(Locale.getDefault(),
							"FortuneFragment WebView onReceivedError : (%d)%s : %s on %s",
							code, desc_seq, url, failUrl));

					// Failures whose URL differs from the shown page, and ORB blocks, are only
					// logged; all other errors replace the page with the error text.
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
				// Runs for every finished load, including failed ones, so the loading views never
				// stay up.
				try {
					// プログレスバー
					progressBar.setVisibility(View.GONE);
					// ローディングテキスト
					loadingText.setVisibility(View.GONE);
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
		// Consuming the long press stops text selection and the context menu.
		webView.setOnLongClickListener(new View.OnLongClickListener() {		// WebViewのロングタップを無効にします
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// enabling JavaScript
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// blocking mixed scheme
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		// 読込み
		String url;
		// The device language is put into la, _x_tr_tl and _x_tr_hl, and the source language is
		// fixed to ja. If getDeviceLocale returned "en", the query would be
		// la=en&_x_tr_sl=ja&_x_tr_tl=en&_x_tr_hl=en. The value is inserted without URL encoding.
		if(!LogicUtil.isJapaneseLang()) {
			String deviceLang = DeviceUtil.getDeviceLocale();
			url = String.format("https://www-service-example.translate.goog/client/lu/fortunetelling/fortunetellinginput?la=%s&_x_tr_sl=ja&_x_tr_tl=%s&_x_tr_hl=%s&_x_tr_pto=wapp",
					deviceLang, deviceLang, deviceLang);
		} else {
			url = ConnectConfig.URL_FORTUNE_JA;
		}
		webView.loadUrl(url);

		// Logged on each onCreateView, so a recreated view counts as another showing.
		LogManager.getInstance().addLogByViewCounts("Show_Fortune", "", true);

		// Handlerを生成
		handler = new Handler();
        // Posting defers the ad until after onCreateView has returned; a new Handler is created
        // for each view.
        handler.post(new Runnable() {
			@Override
			public void run() {
				loadAdDelay();
			}
		});

		return baseLayout;
    }

	@Override
	public void onResume() {
		super.onResume();

		final FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity ficom = (BaseFragmentActivity)activity;
			// TitleBarを表示する
			ficom.setTitleBarVisible(View.VISIBLE);
			// ヘッダーメッセージ表示
			ficom.setActionBarCaption(MyApplication.getResourceString(R.string.home_fortune));
		}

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
            webView.stopLoading();
            webView.setWebChromeClient(null);
            // Clearing the client before destroy keeps later page callbacks from reaching views
            // that are being torn down.
            webView.setWebViewClient(null);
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

        // adView 破棄
        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            } catch (Exception e) {
				e.printStackTrace();
			}
        }

        // Layoutのルート
		MyApplication.cleanupView(baseLayout);
	}

		/**
		 * Returns true when the WebView had history and went back one page. It returns false when
		 * there is no history, or when the view was already destroyed and the resulting exception
		 * was caught; on false the caller handles the back press itself.
		 */
		public boolean goBack() {
			try {
				if (webView.canGoBack()) {
					webView.goBack();
					return (true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return (false);
	}

    /**
     * Builds the fortune ad through AdProxy, places it into ad_area and starts it. Any exception,
     * for example from a missing view, is only logged, and the page stays without an ad.
     */
    private void loadAdDelay() {
        try {
			AdCreator adCreator = AdProxy.adCreator_fortune();
            ad_product = adCreator.create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch(Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }
}
