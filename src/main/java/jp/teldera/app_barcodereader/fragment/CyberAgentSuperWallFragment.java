/*
 * Shows a web page in a WebView whose URL carries the media id, the SettingsV4 user id, a SHA-256
 * of that user id joined with an API key, and the device advertising id. onCreateView builds the
 * URL on a single-thread executor, because the advertising-id lookup blocks, then posts the load
 * back to the main thread through handler. A null URL shows errorText instead. The WebViewClient
 * drives progressBar, loadingText and errorText from page loads and main-page errors, and sends
 * click links to an external viewer. onDestroyView tears the WebView down and nulls it.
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

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class CyberAgentSuperWallFragment extends BaseFragment {

	//サイバーエージェントSuperWall
	private static final String MEDIA_ID = "YOUR_SUPERWALL_MEDIA_ID";
	private static final String API_KEY = "YOUR_SUPERWALL_API_KEY";
	/**
	 * Four placeholders in order: media id, user id, hex digest and advertising id.
	 */
	private static final String OW_URL = "https://sw.mobadme.jp/?m_id=%s&user_id=%s&crypt=%s&dpid=%s";

	public CyberAgentSuperWallFragment() {
		// Required empty public constructor
	}

	private ViewGroup baseLayout;
	private WebView webView;
	private TextView loadingText;
	private TextView errorText;
	private ProgressBar progressBar;

	public WebView getWebView() {
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
			baseFragmentActivity.setActionBarMenuVisible(View.GONE);
			baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
		}
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_appdriver, container, false);

		webView = baseLayout.findViewById(R.id.webView);
		progressBar = baseLayout.findViewById(R.id.progressBar);
		loadingText = baseLayout.findViewById(R.id.loadingText);
		errorText = baseLayout.findViewById(R.id.errorText);

		try {
			webView.resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				try {
					//クリック用のURLを横取りしてブラウザへ飛ばす
					String url = request.getUrl().toString();

					// This is a substring test on the whole URL, so the fragment matches anywhere,
					// even inside a query value. If no app can open the link, startActivity
					// throws, the method returns false, and the WebView loads it in place.
					if (url.contains("mobadme.jp/cl")) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						view.stopLoading();
						return true;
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
					LogUtil.s(String.format(Locale.getDefault(), "CyberAgentSuperWallFragment WebView onReceivedError : (%d)%s : %s on %s", code, description, urlRequestError, urlViewError));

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

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				//長押しメニュー無効
				return true;
			}
		});

		WebSettings set = webView.getSettings();
		set.setJavaScriptEnabled(true);
		set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		errorText.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);

		//URLの生成は別スレッドで行い、ロードはメインスレッドへpostする
		handler = new Handler();
		// A new executor thread is created on each onCreateView call. getAdvertisingIdInfo must
		// not be called on the main thread, so only the view updates are posted back through
		// handler.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(() -> {
			final String url = getSuperWallUrl();
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Null covers every failure reported by getSuperWallUrl; the WebView is
						// hidden and errorText is shown.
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
		});

		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
			baseFragmentActivity.setTitleBarVisible(View.VISIBLE);

			baseFragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.home_ow));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Loading is stopped and the clients are detached before the WebView is removed from
			// its parent and destroyed, so no callback touches the released views.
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
	 * Returns true only when the WebView had history and stepped back; once onDestroyView has run,
	 * the null field lands in the catch and false is returned.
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
	 * Runs on the executor thread. Returns null when the fragment is detached, when there is no
	 * user id, when the advertising-id lookup throws, or when hashing fails.
	 */
	private String getSuperWallUrl() {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}

		String owUserId;
		String adId;
		try {
			owUserId = SettingsV4.getInstance().getOwUserId();
			if (owUserId == null) {
				throw new Exception("owUserId is null");
			}
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getActivity());
			// If getId returns null, String.format writes the text null into dpid.
			adId = adInfo.getId();

			//SHA-256ダイジェストを16進64桁で付与する
			String str = String.format("%s%s", owUserId, API_KEY);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(str.getBytes(StandardCharsets.UTF_8));
			BigInteger no = new BigInteger(1, md.digest());
			// %064x left-pads with zeros so the digest is always 64 hex digits, even when leading
			// zero bytes were dropped by BigInteger.
			String fkm = String.format("%064x", no);

			// API_KEY appears only inside the hash; the URL carries the digest, not the key.
			return String.format(OW_URL, MEDIA_ID, owUserId, fkm, adId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


}
