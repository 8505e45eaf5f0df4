package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Toast;

import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.web.WebParam;

/**
 * 電子書籍閲覧のための WebView を表示する activity
 * 
 */
public class BookViewerV4Activity extends BaseFragmentActivity {


    public interface WebViewFragmentListener{
        /**
         * itemを選択した時の処理
         * @param p_params
         */
        void onClickIcon(String p_params);
    }

	private TextView loadingText;
	private ProgressBar progressBar;
	private WebView webView;
	private ViewGroup webViewFunctionBar;

	private WebParam webParam;

    /**
     * Holds the body of the last POST, or null when the last load was a GET through loadUrl. A
     * null value makes retry use loadUrl instead of postUrl.
     */
    private byte[] lastPost;
	private String lastUrl;
	/**
	 * Set by cancelTimeout so that a timeoutRunnable run that still fires returns at once. It is
	 * cleared each time a new timed load starts.
	 */
	private boolean killCancel;

	private boolean isFront;
	
	

    private ViewGroup retryParent;
	private Button retryButton;
    /**
     * A one-shot request to hide the retry controls when the next page starts loading.
     * onPageStarted clears it after use.
     */
    private boolean isRetryButtonForceGone;

	public String getLastUrl()
	{
		return this.lastUrl;
	}

	public byte[] getLastPost()
	{
		return this.lastPost;
	}

	public boolean isRetryButtonVisible(){
		return retryButton.getVisibility() == View.VISIBLE;
	}

    public void retryButtonForceGone(){
        isRetryButtonForceGone = true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.out("onCreateView");

		Intent i = getIntent();
		// The extra must be present, because its request params build the first POST at the end of
		// onCreate.
		this.webParam = (WebParam)i.getSerializableExtra("webParam");

		setContentView(R.layout.activity_web_view);

		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingText = (TextView) findViewById(R.id.loadingText);

		webViewFunctionBar = (ViewGroup) findViewById(R.id.web_view_function_bar);
		webViewFunctionBar.setVisibility(View.GONE);
		
		webView.setWebViewClient(webViewClient);
		// Returning true consumes every long press, so the WebView's own long-press handling never
		// runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		retryParent = (ViewGroup) findViewById(R.id.retry_parent);
		retryButton = (Button) findViewById(R.id.retry);
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {

					// Retry hides its controls, steps back off the error page, replays the last
					// request with the same method, and arms the timeout again. For example, after
					// a timed-out POST, lastPost is non-null, so the same bytes are posted to
					// lastUrl again.
					retryParent.setVisibility(View.INVISIBLE);
					retryButton.setVisibility(View.GONE);

					webView.goBack();

					byte[] post = lastPost;
					if (post != null) {
						webView.postUrl(lastUrl, lastPost);
					} else {
						webView.loadUrl(lastUrl);
					}

					webView.postDelayed(timeoutRunnable, timeout_ms);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});

		
		WebSettings webSettings = webView.getSettings();

		// DOM storage goes in an app-private directory named localstorage.
		String databasePath = this.getApplicationContext()
				.getDir("localstorage", MODE_PRIVATE).getPath();
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabasePath(databasePath);

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// ワイドViewポートの設定
		webSettings.setLoadWithOverviewMode(true); // WebViewの表示領域よりページが大きい場合は拡大・縮小を行う
		webSettings.setUseWideViewPort(true); // WebViewのサイズ以上のViewPortに設定する
		// ズームできるようにする。
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// httpでのアクセス時にhttpsアイテムを混ぜる。
		// Mixedモードの許可
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 表示する
        WebUIConnector.WebUIRequest req = WebUIConnector.createRequest(ConnectType.WEB_BOOK, webParam.getRequestParams());
        LogUtil.s(req.url);
        postUrl(req.url, req.post.getBytes());
		
        LogUtil.s(">>oncreate_end");
        LogUtil.s("-----------------------------------------------------");
                
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// WebViewの一時停止を解除する
		getWebView().resumeTimers();
		isFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isFront = false;
	}

	@Override
	public void onDestroy() {

		// WebViewの破棄
		// 少し遅らせて破棄する
		
		super.onDestroy();
		try {
			// Teardown runs 200 ms after super.onDestroy on the handler. Detaching both clients
			// before destroy stops further client callbacks for this WebView.
			handler.postDelayed(new Runnable() {
				public void run() {
					webView.stopLoading();
					webView.setWebChromeClient(null);
					webView.setWebViewClient(null);
					unregisterForContextMenu(webView);
					webView.destroy();
					webView = null;
				}
			}, 200);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}

	
	public WebView getWebView() {
		return webView;
	}

	/**
	 * Records the URL as the retry target and clears lastPost so that a retry uses GET. The load
	 * itself runs on the UI thread, so callers on any thread may use this.
	 */
	public void loadUrl(final String url) {
		lastUrl = url;
		lastPost = null;

		// UI threadでロードする。
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

					if (url.startsWith("javascript:")) {
						// 11 is the length of "javascript:", so "javascript:foo()" runs foo()
						// through evaluateJavascript instead of navigating.
						String jScript = url.substring(11);
						webView.evaluateJavascript(jScript, null);
					} else {
						webView.loadUrl(url);
					}

					// if they are the javascript/data URI, should not timeout
					if (url.startsWith("javascript") || url.startsWith("file"))
						return;

					// The guard is cleared before scheduling, so an earlier cancelTimeout cannot
					// make this new timeout do nothing.
					killCancel = false;

					// start timer
					webView.postDelayed(timeoutRunnable, timeout_ms);

			}
		});

	}

	/**
	 * Works like loadUrl but records the body so retry posts it again. Unlike loadUrl, it does not
	 * strip javascript: URLs; it only skips the timeout for them.
	 */
	public void postUrl(final String url, final byte[] postData) {
		lastUrl = url;
		lastPost = postData;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				webView.postUrl(url, postData);

				// if they are the javascript/data URI, should not timeout
				if (url.startsWith("javascript") || url.startsWith("file"))
					return;

				killCancel = false;

				webView.postDelayed(timeoutRunnable, timeout_ms);
			}
		});
	}


	public boolean isFront()
	{
		return this.isFront;
	}

	
	// -------------------------------------------------------------------------------------
	// Timeout runnable
	// -------------------------------------------------------------------------------------

	private static final long timeout_ms = 20 * 1000;
	/**
	 * Bound to the looper of the thread that builds the activity, which is the main thread for
	 * activities, so the delayed teardown in onDestroy runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Posted on the WebView 20 s after each timed load. If nothing cancels it first, loading stops
	 * and the error page appears.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {

			if(killCancel) return;
			
			try {
				LogUtil.s(">>timeout run");
				// cancel the webview loading
				runTimeoutException();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// must be on UIThread!
	public void runTimeoutException() {
		webView.stopLoading();// stop first

		// showLoadError loads the error page straight into the WebView rather than through
		// loadUrl. lastUrl and lastPost therefore still name the failed request for retry, and no
		// timeout is armed for the error page.
		showLoadError();
		
		killCancel = false;
	}

	// Shows the error page, a toast and the retry button, and hides the loading indicator.
	private void showLoadError() {
		// error url load
		webView.loadUrl("file:///android_asset/webview_error.html");

		// Toast
		Toast.makeText(getApplicationContext(), R.string.failed_connect,
				Toast.LENGTH_SHORT).show();

		// show retry button
		retryParent.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.VISIBLE);

		// The loading indicator is hidden at once. When the error page finishes, onPageFinished
		// hides it again and shows the retry controls again.
		progressBar.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * Called from onPageFinished and onReceivedError. It removes the pending runnable and also
	 * sets killCancel, so a run already in progress exits.
	 */
	public void cancelTimeout() {
		killCancel = true;
		webView.removeCallbacks(timeoutRunnable);
	}


	private WebViewClient webViewClient = new WebViewClient() {

        /**
         * WEBIT ICON ACTION 定数
         */
        private static final String ICON_PREFIX = "iconit://i/";
        private static final String ICON_ACTION_PREFIX = "iconitpf://action";

        private static final String WEBUI_PREFIX= "iconitpf://webui/";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

               try {
                    String url = request.getUrl().toString();
                    LogUtil.s("url  = "+url);
                    // "iconit://i/" が先頭についていなければ処理を行う
                    if (!url.startsWith(ICON_PREFIX)){
                        if(url.startsWith(WEBUI_PREFIX)){

                            WebParam p = new WebParam(url);
                            p.print();
                            String cmd = p.getCmd();
                            // Only the close command is handled, and other webui commands load
                            // normally. Any exception in this block, for example from a null cmd
                            // or type, is caught, and the URL gets the default handling.
                            if(cmd.equals("close")){
                                finish();
                                return true;
                            }

                        }
                        if(url.startsWith(ICON_ACTION_PREFIX)){
                            WebParam p = new WebParam(url);
                            Action action = new Action();
                            Params params = new Params();
                            //typeを取ってみます。
                            String type = p.findArgLowerValue("type");
                            if(type.toLowerCase().equals("url")){
                                //Actionを設定します。
                                action.setType("URL");

                                //autostartを取ります。
                                String autoStart = p.findArgValue("autoStart", "off");
                                if(autoStart != null && autoStart.length() > 0) {
                                    if (autoStart.equals("on")) {
                                        action.autoStart = true;
                                    }
                                }

                                String url_name = p.findArgLowerValue("url");
                                if(url_name != null && url_name.length() > 0){
                                    params.setData(url_name);
                                }
                                action.setParams(params);
                                // Returning true stops the WebView from navigating to the iconitpf
                                // URL itself.
                                LogicUtil.takeAction(BookViewerV4Activity.this, action, null);
                                return true;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
               return super.shouldOverrideUrlLoading(view, request);
         }

		// Loading Resourceが始まるたびに呼ばれる
		@Override
		public void onLoadResource(WebView view, String url) {

			// URLのチェック
			if (url.startsWith("http://www.youtube.com/get_video_info")) {
				try {

					Uri in_uri = Uri.parse(url);
					String videoID = in_uri.getQueryParameter("video_id");

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("vnd.youtube:" + videoID));

					startActivity(intent);
				} catch (Throwable t) {
					// どうしようもないのであきらめる
				}
			}

			super.onLoadResource(view, url);

		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
				WebResourceError error) {
			super.onReceivedError(view, request, error);
			// The timeout is cancelled for every error, even one that is then ignored.
			cancelTimeout();
			
			try
			{
				String base = view.getUrl();
				Uri p_url = request.getUrl();
				
				int code = error.getErrorCode();
				CharSequence desc = error.getDescription();	

				LogUtil.s(String.format(Locale.getDefault(), "BookViewerV4Activity WebView onReceivedError : (%d)%s : %s on %s", code, desc, p_url, base));

				// Errors from requests other than the current page URL, such as subresources,
				// return without the error page. So do resources blocked by ORB.
				if(p_url != null && !p_url.toString().equals(view.getUrl()) ) return;
				
				if(desc != null)
					if("net::ERR_BLOCKED_BY_ORB".equals(desc.toString())) return;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// An exception while inspecting the error still leads to the error page.
			showLoadError();

		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			LogUtil.s("onPageFinished");
			cancelTimeout();

			if (url != null && url.length() > 0) {
				// The retry controls appear again when the error page itself finishes loading.
				// Every finished load hides the progress UI.
				if ("file:///android_asset/webview_error.html".equals(url)) {
					retryParent.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
				}
			}

			progressBar.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The flag is cleared here, so it hides the retry controls for one page start only.
			if(isRetryButtonForceGone)
			{
				retryParent.setVisibility(View.INVISIBLE);
				retryButton.setVisibility(View.GONE);
				isRetryButtonForceGone = false;
			}

			progressBar.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
		}

	}; // end inner class





}// end activity
