package jp.co.valvilio.reward.rewardsdk.api.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.DeepLinkUtil;
import app.core.UrlValidator;
import jp.co.valvilio.reward.rewardsdk.R;

/**
 * The reward portal: shows the page named by the "weburl" extra (portal home, a claim page) with
 * the SDK's cookies. Shop deep links open in the SDK's browser, other schemes outside the app.
 */
public class RakutenRewardSDKActivity extends RakutenRewardBrowserBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rakutenreward_portal_activity);
        webView = findViewById(R.id.portal_webview);
        TextView title = findViewById(R.id.portal_title);
        ProgressBar progress = findViewById(R.id.portal_progress);
        findViewById(R.id.portal_back_button).setOnClickListener(v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
        findViewById(R.id.portal_close_button).setOnClickListener(v -> finish());

        configureWebView();
        webView.setWebViewClient(new PortalWebViewClient());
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

    private class PortalWebViewClient extends DefaultWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (DeepLinkUtil.isRppLink(url)) {
                launchBrowser(url);
                return true;
            }
            if (UrlValidator.isExternalUrl(url)) {
                openExternalUrl(view, url);
                return true;
            }
            return false;
        }
    }
}
