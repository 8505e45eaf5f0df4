/*
 * Shows a deals web page in an embedded WebView alongside an ad slot and a point-mission stamp
 * card. onCreateView binds the views, installs clients that keep in-page navigation on the own
 * domain and drive the banner, progress and error views from page events, and offers to save a
 * long-pressed image after a confirmation dialog and, when needed, a storage permission request.
 * It then loads the page and posts ad creation to the handler. onResume refreshes the title and
 * stamp card and resumes the ad, onPause pauses it, and onDestroyView tears down the WebView and
 * the ad, leaving webView null.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class OtokuFragment extends BaseFragment {
	/**
	 * Root of the inflated layout; loadAdDelay looks up the ad slot in it and onDestroyView passes
	 * it to cleanupView.
	 */
	private ViewGroup baseLayout;

	/**
	 * Read from the "from" argument; the value "home" selects the home_otokuinfo caption in
	 * onResume, and anything else, including null, selects otokumission_name.
	 */
	private String from;
	private ViewGroup bannerArea;
	private ViewGroup actionBtn;
	private ImageView stamp01Image;
	private ImageView stamp02Image;
	private TextView pointsText;
	private TextView noticeText;
	private TextView loadingText;
	private TextView errorText;
	private ProgressBar progressBar;

	/**
	 * Returns null once onDestroyView has run.
	 */
	public WebView getWebView() {
		return webView;
	}
	private WebView webView;
	
	/**
	 * Overwritten on every image long press and read later by the dialog listener and the
	 * permission callback, so a download always targets the most recently long-pressed image.
	 */
	private String picUrl;
	/**
	 * Registered as a field initializer because AndroidX requires registerForActivityResult to be
	 * called before the fragment reaches the CREATED state.
	 */
	private final ActivityResultLauncher<String> mWritePermissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestPermission(),
			new WritePermissionCallback());

	/**
	 * Null until loadAdDelay creates it and again after onDestroyView, so every lifecycle call on
	 * it checks for null first.
	 */
	private AdProduct ad_product;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		// Action bar adjustments apply only when the host is a BaseFragmentActivity; other hosts
		// keep their own bar.
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
			baseFragmentActivity.setActionBarIconClickable(true);
			baseFragmentActivity.setActionBarMenuVisible(View.GONE);
			baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
			baseFragmentActivity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
			baseFragmentActivity.setActionbarHelpButtonVisible(View.GONE);
		}

		Bundle bundle = getArguments();
		if(bundle != null){
			from = bundle.getString("from");
		}
		
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_otoku, container, false);
		
		bannerArea = baseLayout.findViewById(R.id.bannerArea);
		actionBtn = baseLayout.findViewById(R.id.actionBtn);
		stamp01Image = baseLayout.findViewById(R.id.stamp01);
		stamp02Image = baseLayout.findViewById(R.id.stamp02);
		pointsText = baseLayout.findViewById(R.id.points_value);
		noticeText = baseLayout.findViewById(R.id.notice);
		webView = baseLayout.findViewById(R.id.webView);
		progressBar = baseLayout.findViewById(R.id.progressBar);
		loadingText = baseLayout.findViewById(R.id.loadingText);
		errorText = baseLayout.findViewById(R.id.errorText);
		
		// reflectStatus disables this button once two stamps are counted, so this listener only
		// fires while fewer than two actions are recorded.
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OtokuArticleFragment fragment = new OtokuArticleFragment();
				replaceFragment(fragment, null, true, null);
			}
		});

		// resumeTimers acts on every WebView in the process, so JavaScript timers paused anywhere
		// else are restarted before this page loads.
		try {
			webView.resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.setWebChromeClient(new WebChromeClient() { 
	      // お得情報ページと同じオリジン、または自サイト(iconit.jp)のhttpsページからの位置情報要求のみ保存せずに許可する
	      public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) { 
	         // Example: if URL_OTOKU has no explicit port, Uri.getPort returns -1, so an origin
	         // that spells out ":443" fails the same-origin test and is granted only through the
	         // https own-domain rule. Any other origin, or a null one, is denied.
	         Uri originUri = origin != null ? Uri.parse(origin) : null;
	         String host = originUri != null ? originUri.getHost() : null;
	         Uri otokuUri = Uri.parse(ConnectConfig.URL_OTOKU);
	         boolean isOtokuOrigin = host != null && host.equalsIgnoreCase(otokuUri.getHost())
	               && otokuUri.getScheme().equalsIgnoreCase(originUri.getScheme()) && otokuUri.getPort() == originUri.getPort();
	         boolean isOwnSite = isOtokuOrigin || host != null && "https".equalsIgnoreCase(originUri.getScheme())
	               && (host.equalsIgnoreCase("iconit.jp") || host.toLowerCase(Locale.ROOT).endsWith(".iconit.jp"));
	         // The final false keeps the decision from being remembered, so the prompt callback
	         // runs again on each request.
	         callback.invoke(origin, isOwnSite, false); 
	      }
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override 
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Errors are compared against view.getUrl(), so a failing image or script leaves
				// the page visible; if that check itself throws, control falls through and the
				// error view is shown.
				super.onReceivedError(view, request, error);
				// 本体以外のリクエストのエラーとORB関連のエラーは除外
				try {
					String url = view.getUrl(); // 現在セットされている本体のURL
					Uri errorUri = request.getUrl(); // このエラーとなったURL(これはimageとかも含む)
					CharSequence errorDescription = error.getDescription(); // エラーの説明
					LogUtil.s(String.format(Locale.getDefault(), "OtokuFragment WebView onReceivedError : (%d)%s : %s on %s", error.getErrorCode(), errorDescription, errorUri, url));
					if (errorUri != null && !errorUri.toString().equals(view.getUrl())) {
						return;
					}
					if (errorDescription != null && errorDescription.toString().equals("net::ERR_BLOCKED_BY_ORB")) {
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
				// Runs after failures too, so the spinner and loading text are hidden even when
				// the error view replaced the page.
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
					// 情報ページだけバナーを出す
					boolean isInformationPage = ConnectConfig.URL_OTOKU.equals(url);
					if (isInformationPage) {
						bannerArea.setVisibility(View.VISIBLE);
					} else {
						bannerArea.setVisibility(View.GONE);
					}
					progressBar.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override 
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				try {
					Uri uri = request.getUrl();
					String host = uri.getHost();
					// 自サイト(iconit.jp)以外のホストはWebViewActivityを開く
					boolean isOwnSite = (host != null && (host.equalsIgnoreCase("iconit.jp") || host.toLowerCase(Locale.ROOT).endsWith(".iconit.jp")));
					// Example: a link to another site opens in WebViewActivity while this page
					// stays put; a subdomain of the own domain loads in place.
					if (host != null && !isOwnSite) {
						showWebViewActivity(uri.toString());
						view.stopLoading();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Only image and image-link hits react; the method always returns false, leaving
				// the long press unconsumed so default handling still runs.
				WebView.HitTestResult result = webView.getHitTestResult();
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					picUrl = result.getExtra();

					ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putString("title", MyApplication.getResourceString(R.string.save_image));
					bundle.putString("message", MyApplication.getResourceString(R.string.pic_download));
					dialogFragment.setArguments(bundle);

					dialogFragment.setListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the OK choice acts. When permission is missing, the download is
							// retried from WritePermissionCallback after the user answers.
							if (which == R.string.ok) {
								boolean ok = checkWritePermission();
								if (ok) {
									ImageDownloadUtil.donwloadImg(getActivity(), handler, picUrl);
								} else {
									// ユーザーからの許可確認が必要
									mWritePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
								}
							}
						}
					});

					dialogFragment.show(getParentFragmentManager(), null);
				}
				return false;
			}
		});
		// Settings are applied before loadUrl so the first load already runs with JavaScript, DOM
		// storage and geolocation enabled.
		final WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Compatibility mode lets the WebView load some insecure subresources on secure pages
		// instead of blocking all of them.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		webView.loadUrl(ConnectConfig.URL_OTOKU);
		
		// post runs loadAdDelay on a later turn of the main looper, after onCreateView has
		// returned baseLayout.
		handler = new Handler();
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
		
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
			baseFragmentActivity.setTitleBarVisible(View.VISIBLE);

			String caption = MyApplication.getResourceString("home".equals(from) ? R.string.home_otokuinfo : R.string.otokumission_name);
			baseFragmentActivity.setActionBarCaption(caption);
		}

		// Called on every resume, so the stamp card reflects mission actions recorded while this
		// fragment was in the background.
		reflectStatus();
		
		if(ad_product != null){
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
		if(ad_product != null){
			try {
				ad_product.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onDestroyView(){
		// Loading is stopped and both clients detached before destroy so no page callback reaches
		// views being torn down; the WebView is removed from its parent because destroy expects a
		// detached WebView.
		super.onDestroyView();
		
		try {
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			unregisterForContextMenu(webView);
			if(webView.getParent() != null){
				try {
					((ViewGroup)webView.getParent()).removeView(webView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			webView.removeAllViews();
			webView.destroy();
			// After this, goBack hits a NullPointerException, catches it and returns false.
			webView = null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		if(ad_product != null){
			try {
				ad_product.destroy();
				ad_product = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		MyApplication.cleanupView(baseLayout);
	}

	/**
	 * Shows the stamp card only when the user has agreed to point missions and info for mission 2L
	 * exists. Points use the locale's grouping, e.g. 1000 becomes "1,000" in an English locale.
	 * Counting actions for the current Date: 0 shows no stamp with the button enabled, 1 shows the
	 * first stamp, and 2 or more shows both and disables the button.
	 */
	private void reflectStatus() {
		if (SettingsV4.getInstance().getPointMissionAgree()) {
			PointMissionListItem listItem = PointMissionManager.getInstance().getMissionInfo(2L);
			if (listItem != null) {
				actionBtn.setVisibility(View.VISIBLE);
				NumberFormat format = NumberFormat.getNumberInstance();
				pointsText.setText(format.format(listItem.getPoints()));
				String notice = MyApplication.getResourceString(R.string.pointmission_notice);
				noticeText.setText(String.format(Locale.getDefault(), notice, listItem.getMax()));

				int count = PointMissionManager.getInstance().countMissionAction(new Date(), 2L);
				if (count >= 1) {
					stamp01Image.setVisibility(View.VISIBLE);
				} else {
					stamp01Image.setVisibility(View.GONE);
				}
				if (count >= 2) {
					stamp02Image.setVisibility(View.VISIBLE);
					actionBtn.setEnabled(false);
				} else {
					stamp02Image.setVisibility(View.GONE);
					actionBtn.setEnabled(true);
				}
			} else {
				actionBtn.setVisibility(View.GONE);
			}
		} else {
			actionBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true when a WebView history step consumed the back action, and false when there is
	 * no history or the WebView is gone.
	 */
	public boolean goBack() {
		try {
			if(webView.canGoBack()){
				webView.goBack();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Wraps the URL as a "webview" Action in the "action" extra and starts WebViewActivity through
	 * IconitStackIntent; a null URL is ignored.
	 */
	private void showWebViewActivity(String url){
		if (url == null) return;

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
	 * From API 29 up this returns true without checking; on API 28 and below it reports whether
	 * WRITE_EXTERNAL_STORAGE is already granted.
	 */
	private boolean checkWritePermission() {
		if (Build.VERSION.SDK_INT > 28) return true;

		return PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * A denial does nothing further; a grant downloads whatever picUrl holds at that moment.
	 */
	private class WritePermissionCallback implements ActivityResultCallback<Boolean> {
		@Override
		public void onActivityResult(Boolean result) {
			if (result == Boolean.TRUE) {
				ImageDownloadUtil.donwloadImg(getActivity(), handler, picUrl);
			}
		}
	}

	/**
	 * If create throws, ad_product stays null and the lifecycle methods skip it; if intoView or
	 * start throws, ad_product is already set, so onResume, onPause and onDestroyView still reach
	 * it.
	 */
	private void loadAdDelay() {
		try {
			ad_product = AdProxy.adCreator_otoku().create(getActivity());
			View adArea = baseLayout.findViewById(R.id.ad_area);
			ad_product.intoView(adArea);
			ad_product.start();
		} catch (Exception e) {
			LogUtil.e("loadAdDelay", e.toString());
		}
	}
}
