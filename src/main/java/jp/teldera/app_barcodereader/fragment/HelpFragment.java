/*
 * Shows a help page in a WebView, picking one of three URLs from the "boardHelp" and "howtoHelp"
 * argument flags. onCreateView inflates the layout and installs a WebViewClient that shows the
 * progress bar and loading text while a page loads, and swaps to a bundled error page when the
 * main page fails. onDestroyView stops and destroys the WebView and clears the field, so
 * getWebView returns null after that.
 */
package jp.teldera.app_barcodereader.fragment;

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
import android.widget.Toast;

import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.util.LogUtil;

public class HelpFragment extends BaseHelpFragment {
	private ViewGroup baseLayout;
	private ProgressBar progressBar;
	private TextView loadingText;
	private WebView webView;
	
	@Override
	public WebView getWebView() {
		// Returns null once onDestroyView has run, because the field is cleared there.
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		// Both flags stay false when the fragment has no arguments, which selects the general help
		// URL.
		boolean isBoardHelp = false;
		boolean isHowtoHelp = false;
		if(b != null) {
			isBoardHelp = b.getBoolean("boardHelp");
			isHowtoHelp = b.getBoolean("howtoHelp");
		}
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);
		webView = (WebView) baseLayout.findViewById(R.id.webView);
		progressBar = (ProgressBar)baseLayout.findViewById(R.id.progressBar);
		loadingText = (TextView)baseLayout.findViewById(R.id.loadingText);

		try {
			// WebView timers are shared by every WebView in the process, so this resumes them in
			// case they were paused; any exception is ignored.
			webView.resumeTimers();
		} catch (Exception e) {
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

				try {
					final int errCode = error.getErrorCode();
					final CharSequence errDesc = error.getDescription();

					Uri uri = request.getUrl();

					String defaultUrl = view.getUrl();
					LogUtil.out(String.format(Locale.getDefault(), "HelpFragment WebView onReceivedError : (%d)%s : %s on %s", errCode, errDesc, uri, defaultUrl));

					// Errors for sub-resources are only logged: an image failing on the help page
					// has a URL different from view.getUrl() and returns here, while a failure of
					// the page URL itself falls through to the error page.
					if(uri != null && !uri.toString().equals(view.getUrl()))
					{
						return;
					}

					// Responses blocked by the browser's ORB check are also ignored and do not
					// replace the page.
					if(errDesc != null && "net::ERR_BLOCKED_BY_ORB".equals(errDesc.toString()))
					{
						return;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// If reading the error details throws, the catch only prints the trace and
				// execution still reaches this line, so the error page and toast are shown.
				webView.loadUrl("file:///android_asset/webview_error.html");
				Toast.makeText(getActivity(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
			}
		});
		
		// Returning true consumes every long press, so the WebView's default long-press handling
		// never runs.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// boardHelp is checked first, so it wins when both flags are true.
		if(isBoardHelp){
			webView.loadUrl (ConnectConfig.WWW_HOST + "help/kuchikomi/");
		} else {
			if(isHowtoHelp) {
				webView.loadUrl(ConnectConfig.URL_HELP_HOWTO);
			}else {
				webView.loadUrl(ConnectConfig.URL_HELP);
			}
		}
		return baseLayout;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All teardown steps share one Throwable catch, so a failure part way skips the rest, but
		// cleanupView below still runs.
		try {
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			unregisterForContextMenu(webView);
			
			// The WebView is detached from its parent before destroy(); a failure to remove it is
			// ignored.
			if (webView.getParent() != null) {
				try {
					((ViewGroup)webView.getParent()).removeView(webView);
				} catch (Exception e) {
					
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
}
