/*
 * Shows a congestion map web page in a WebView, together with a loading indicator, an error
 * message and an ad banner. onCreateView inflates the layout and configures the WebView to grant
 * location only to the map's own origin. It also sets the WebView to switch between the loading,
 * page and error views, loads the page, and posts the ad load so that it runs after the view is
 * returned. onResume and onPause forward to the ad, and onDestroyView tears down the WebView and
 * the ad before the layout is cleaned up. reload and goBack let the host act on the page.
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
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.util.LogUtil;

public class CongestionMapFragment extends BaseFragment {
    /**
     * Loaded in onCreateView and also the reference for isMapOrigin, so changing it changes which
     * origin may use location.
     */
    public static final String UNERRY_URL  = "https://covid19.unerry.jp/?utm_source=iconit";
    
	private ViewGroup baseLayout;
	private WebView webView;
	private ProgressBar progressBar;
	private TextView loadingText;
    private TextView errorText;
    /**
     * Null until loadAdDelay succeeds and again after onDestroyView, which is why every lifecycle
     * call checks it.
     */
    private AdProduct ad_product;
    
	/**
	 * コンストラクタ
	 */
	public CongestionMapFragment() {
		super();
	}	

	/**
	 * Null before onCreateView and after onDestroyView.
	 */
	public WebView getWebView() { return webView; }

	// ----------------------------------------------------------------
	// lifecycle
	// ----------------------------------------------------------------
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
       @Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The four views below are looked up in this layout, which also holds the ad_area slot
		// used by loadAdDelay.
		baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_congestionmap, container, false);
        webView = (WebView)baseLayout.findViewById(R.id.webView);
        progressBar = (ProgressBar)baseLayout.findViewById(R.id.progressBar);
        loadingText = (TextView)baseLayout.findViewById(R.id.loadingText);
        errorText = (TextView)baseLayout.findViewById(R.id.errorText);
        
        try {
            // resumeTimers acts on the JavaScript timers of every WebView in the process, so
            // timers paused elsewhere are restarted before this page loads.
            webView.resumeTimers();
        }catch(Exception e) {
            e.printStackTrace();
        }
        
		// WebViewの設定
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 混雑マップのページに位置情報の利用を許可します
             */
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // Location is granted only when the requesting origin matches the map page. The
                // final false keeps the decision from being remembered.
                callback.invoke(origin, isMapOrigin(origin), false);
            }
        });
		// WebViewClientの設定
		webView.setWebViewClient(new WebViewClient() {
	        /**
	         * 表示中ページの読込エラー時にエラー表示へ切り替えます
	         */
			@SuppressLint("NewApi")
            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // These checks only filter which errors are shown. An exception while reading the
                // error falls through to showing the error view.
                try {
                    final Uri u = request.getUrl();
                    final int err = error.getErrorCode();
                    final CharSequence msg = error.getDescription();
                    LogUtil.s(String.format(Locale.getDefault(),
                            "CongestionMapFragment WebView onReceivedError : "
                            +"(%d)%s : %s on %s", err, msg, u, view.getUrl()));
                    // Errors for subresources, whose URL differs from the page's own, do not
                    // replace the page.
                    if( u != null && !u.toString().equals(view.getUrl()) )
                        return;
                    // Errors reported with this blocked-response description are also ignored,
                    // which keeps the page visible.
                    if( msg != null && "net::ERR_BLOCKED_BY_ORB".equals(msg.toString()) )
                        return;
                }catch(Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any other error on the main page hides the WebView and shows errorText until
                    // the next page load starts.
                    webView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);
                }catch(Exception e) {
                    e.printStackTrace();
                 }
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                try {
                    // The indicators are hidden when loading finishes, whether or not an error was
                    // shown.
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }catch(Exception e) {
                   e.printStackTrace();
                }
            } 
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                try {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    // Restores the page and hides the error on each new load, so reload can
                    // recover from an earlier error view.
                    view.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
		});
		// longpressガード(コンテキストメニュー対策)
		webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Consuming the long press keeps the WebView from showing its default context
                // menu.
                return true;
            }
		});
		// JavaScriptの設定
		final WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		// Geolocation must be enabled here, as well as granted in
		// onGeolocationPermissionsShowPrompt, for the page to get a location.
		settings.setGeolocationEnabled(true);	// 位置情報の取得を許可
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadWithOverviewMode(true);
	    settings.setUseWideViewPort(true);
	    // Compatibility mode lets the HTTPS page load some non-HTTPS content.
	    settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// URL入力
		webView.loadUrl(UNERRY_URL);
		
		// 広告
		handler = new Handler();
		// Posted so that the ad is created after onCreateView has returned the layout. The handler
		// assigned just above replaces the one made in onAttach.
		handler.post(new Runnable( ) {
		    public void run() { loadAdDelay(); }
		});
		return baseLayout;
	}
	@Override
	public void onResume() {
		super.onResume();
		((BaseFragmentActivity)getActivity()).setTitleBarVisible(View.VISIBLE);
		((BaseFragmentActivity)getActivity()).setActionBarCaption(
				MyApplication.getResourceString(R.string.home_item_congestionmap));
		// ad_product can still be null here if the posted ad load has not run yet or has failed.
		if( ad_product != null ) {
		    try {
		        ad_product.resume();
		    }catch(Exception e) {
		        e.printStackTrace();
		    }
		}
	}
    @Override
    public void onPause() {
        super.onPause();
        if( ad_product != null ) {
            try {
                ad_product.pause();   
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
	@Override
	public void onDestroyView() {
    	super.onDestroyView();
        try {
            // Loading stops and both clients are removed first, so no page callback touches the
            // views being torn down.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            unregisterForContextMenu(webView);
            // The WebView is detached from its parent before destroy() is called.
            if( webView.getParent() != null ) {
                try {
                    ((ViewGroup)webView.getParent()).removeView(webView);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            webView.removeAllViews();
            webView.destroy();
            // Cleared so that reload and getWebView see no WebView after teardown. Any failure in
            // this block is printed, and the ad is still destroyed.
            webView = null;
        }catch(Throwable th) {
            th.printStackTrace();
        }
        if( ad_product != null ) {
            try {
                ad_product.destroy();
                ad_product = null;
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Runs last, after the WebView has already been removed from the layout.
        MyApplication.cleanupView(baseLayout);
    }

    // ----------------------------------------------------------------

    /**
	 * WebViewリロード
	 */
	public void reload() {
	    // Posted to the handler; the null check covers a task that runs after onDestroyView.
	    handler.post(new Runnable() {
	        @Override
            public void run() {
	            if( webView != null ) {
    	            webView.stopLoading();
    	            webView.reload();
	            }
            }
	    });
	}
	
	/**
	 * WebViewバック
	 */
	public boolean goBack() {
	    try {
	        // Returns true only when the WebView had history and went back, so the caller knows
	        // the back action was used. With no WebView, the exception is caught and false is
	        // returned.
	        if( webView.canGoBack() ) {
	            webView.goBack();
	            return true;
	        }
	    }catch(Exception e){
	        e.printStackTrace();
	    }
	    return false;
	}

    /** 混雑マップのページと同じオリジンであるかを判定します */
    private static boolean isMapOrigin(final String origin) {
        // Matches scheme and host ignoring case, and the port exactly. An origin with the map's
        // scheme and host and no port gives -1 on both sides and passes, while the same host on
        // port 8443 gives 8443 against -1 and is refused.
        if( origin == null )
            return false;
        final Uri o = Uri.parse(origin);
        final Uri m = Uri.parse(UNERRY_URL);
        return m.getScheme() != null && m.getScheme().equalsIgnoreCase(o.getScheme())
                && m.getHost() != null && m.getHost().equalsIgnoreCase(o.getHost())
                && m.getPort() == o.getPort();
    }

    /** 混雑マップ用の広告をロード */
    private void loadAdDelay() {
        try {
            // Any failure is logged, not thrown. ad_product stays null if create fails, or is set
            // but not started if placement fails.
            ad_product = AdProxy.adCreator_congestionMap().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        }catch(Exception e) {
            LogUtil.e("CongestionMapFragment.loadAdDelay", e.toString());
        }
    }

}
