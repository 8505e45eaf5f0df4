package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.valvilio.reward.rewardsdk.R;

/**
 * The SDK's in-app browser for links from ads, banners and the portal: the page named by the
 * "weburl" extra with back, forward, reload and close.
 */
public class RakutenRewardBrowserActivity extends RakutenRewardBrowserBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rakutenreward_browser_activity);
        webView = findViewById(R.id.rakutenreward_browser_webview);
        TextView title = findViewById(R.id.rakutenreward_browser_title);
        ProgressBar progress = findViewById(R.id.rakutenreward_browser_progress);
        findViewById(R.id.rakutenreward_browser_close).setOnClickListener(v -> finish());
        findViewById(R.id.rakutenreward_browser_back).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        findViewById(R.id.rakutenreward_browser_forward).setOnClickListener(v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });
        findViewById(R.id.rakutenreward_browser_refresh).setOnClickListener(v -> webView.reload());

        configureWebView();
        webView.setWebViewClient(new DefaultWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        showLoadingView();
        loadUrlInView(webView, weburl);
    }
}
