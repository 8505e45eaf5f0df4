/*
 * Hosts a WebView that loads a news page from the app's WWW host, with a banner ad below it. Links
 * to hosts outside the allowed domain open in a separate WebViewActivity instead of inside this
 * view. At view creation a DatetimeTask fetches a date and StamprallyMissionActivity.formatDateKey
 * turns it into a key. That key is stored in SettingsV4 as the trend mission date, which is where
 * the mission screen's adapter looks when deciding whether a tile is cleared. goBack lets a caller
 * step back through the WebView history before leaving the screen.
 */
package jp.teldera.app_barcodereader.fragment;

import android.annotation.SuppressLint;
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

import java.util.Date;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.StamprallyMissionActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class TrendFragment extends BaseFragment
{
	private ViewGroup baseLayout;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadingText;
	private AdProduct ad_product;
	private TextView errorText;

	/**
	 * Returns null after onDestroyView.
	 */
	public WebView getWebView()
	{
		return webView;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// アクションバー
		FragmentActivity act = getActivity();
		if (act instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity activity = (BaseFragmentActivity) act;
			activity.setActionBarIconClickable(true);

			// フンクションボタン・ゴミ箱ボタンを非表示
			activity.setActionBarMenuVisible(View.GONE);
			activity.setActionBarFunctionButtonVisible(View.GONE);
			activity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
			activity.setActionbarHelpButtonVisible(View.GONE);
		}

		// このフラグメントのViewを取得
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_trend, container, false);
		webView = baseLayout.findViewById(R.id.webView);
		progressBar = baseLayout.findViewById(R.id.progressBar);
		loadingText = baseLayout.findViewById(R.id.loadingText);
		errorText = baseLayout.findViewById(R.id.errorText);

		//------------------------------------------------------------------------------
		// WebViewのタイマーを再開
		//------------------------------------------------------------------------------
		try
		{
			// WebView timers are shared across the whole process, so a pauseTimers call elsewhere
			// would keep this page's JavaScript timers stopped; resuming here restarts them.
			webView.resumeTimers();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// WebViewClient
		webView.setWebViewClient(new WebViewClient()
		{
			// The older callback has no frame information, so any error it reports hides the
			// WebView and shows the error text.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				try
				{
					webView.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
			{
				super.onReceivedError(view, request, error);
				// Only main-frame failures switch to the error text. A failed image or script does
				// not hide a page that otherwise loaded.
				if (!request.isForMainFrame())
				{
					return;
				}
				try
				{
					webView.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// The progress bar and loading text are hidden on every finished page, including later
			// navigations inside the view.
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				try
				{
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				try
				{
					progressBar.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// A host that is neither the allowed domain nor one of its subdomains opens in
			// WebViewActivity, and returning true cancels the load here. Example:
			// "news.vendor.example" stays in place, while "other.org" opens outside. A null host
			// and any exception fall through to false, so the URL loads here.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
			{
				try
				{
					Uri uri = request.getUrl();
					String host = uri.getHost();
					if ((host != null) && !(host.equals("vendor.example") || host.endsWith(".vendor.example")))
					{
						showWebViewActivity(uri.toString());
						view.stopLoading();
						return true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return false;
			}
		});

		// WebViewの長押しメニュー無効化
		webView.setOnLongClickListener(new View.OnLongClickListener()
		{
			// Consuming the long click stops the WebView from showing its text selection or link
			// menu.
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});

		// The page needs DOM storage and JavaScript, and may use geolocation and open windows from
		// script.
		final WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// HTMLのviewportに対応するためのオプション(これがないとviewportを指定しても効かない)
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		// httpsコンテントでhttpコンテントを表示できるように設定
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		webView.loadUrl(ConnectConfig.WWW_HOST + "client/lu/newspickup/index");

		// ハンドラ作成
		handler = new Handler();

		// 遅延ロード
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadAdDelay();
			}
		});

		// カレンダー進捗
		DatetimeTask task = new DatetimeTask(handler, new DatetimeTask.Listener()
		{
			@Override
			public void onPostExecute(Date datetimeValue)
			{
				// formatDateKey may return null, in which case nothing is stored. The date is
				// recorded when the view is created, whether or not the page loads, and onError
				// stores nothing.
				String date_key = StamprallyMissionActivity.formatDateKey(datetimeValue);
				if ((date_key != null) && SettingsV4.getInstance().getStamprallyMissionShow())
				{
					try
					{
						SettingsV4.getInstance().setStamprallyMissionTrendDate(date_key);
						SettingsV4.getInstance().save();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError()
			{
			}
		});
		task.execute();

		return baseLayout;
	}

	/**
	 * The host's action bar is shared, so the caption is set again on every resume before the
	 * banner resumes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// アクションバー設定
		FragmentActivity act = getActivity();
		if (act instanceof BaseFragmentActivity)
		{
			BaseFragmentActivity activity = (BaseFragmentActivity) act;
			activity.setTitleBarVisible(View.VISIBLE);
			activity.setActionBarCaption(MyApplication.getResourceString(R.string.home_trend));
		}

		// 広告再開
		if (ad_product != null)
		{
			try
			{
				ad_product.resume();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// 広告一時停止
		if (ad_product != null)
		{
			try
			{
				ad_product.pause();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loading is stopped and the clients cleared first, so no callback touches views being
	 * released. The WebView is then detached from its parent before destroy. Catching Throwable
	 * lets the ad cleanup below still run if webView is already null.
	 */
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		//------------------------------------------------------------------------------
		// WebView破棄
		//------------------------------------------------------------------------------
		try
		{
			// WebViewのロードを停止
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);

			// context menuの登録を開放
			unregisterForContextMenu(webView);

			// このwebViewウィンドウをFragmentの画面から外す
			if (webView.getParent() != null)
			{
				try
				{
					ViewGroup vg = (ViewGroup) webView.getParent();
					vg.removeView(webView);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// すべて削除
			webView.removeAllViews();
			// webView破棄
			webView.destroy();

			// 変数の参照を破棄
			webView = null;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}

		//------------------------------------------------------------------------------
		// 広告停止・破棄
		//------------------------------------------------------------------------------
		if (ad_product != null)
		{
			try
			{
				ad_product.destroy();
				ad_product = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		MyApplication.cleanupView(baseLayout);
	}

	/**
	 * Returns true only when the WebView had history and stepped back. It returns false when there
	 * is no history, or when webView is null after destroy and the exception is caught.
	 */
	public boolean goBack()
	{
		try
		{
			if (webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same wrapping as the mission screen: a "webview" Action started in WebViewActivity. A null
	 * URL is ignored.
	 */
	private void showWebViewActivity(String url)
	{
		if ((url == null))
		{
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

	/**
	 * Uses the webview-related creator and looks up ad_area from baseLayout when it runs. A
	 * failure is logged, and the page stays usable without an ad.
	 */
	private void loadAdDelay()
	{
		try
		{
			ad_product = AdProxy.adCreator_webview_related().create(getActivity());
			ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
			ad_product.start();
		}
		catch (Exception e)
		{
			LogUtil.e("loadAdDelay", e.toString());
		}
	}

}
