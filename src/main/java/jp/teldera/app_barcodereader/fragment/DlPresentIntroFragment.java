/*
 * Shows the introduction web page from getIntroUrl in a WebView, with a spinner and text while it
 * loads and a retry button on failure. The legacy error callback sets mIsFailure, and
 * onPageFinished reads and clears it to choose between the page and the retry button. isFront
 * compares the current URL with the same getIntroUrl, so loading and back handling agree on the
 * start page. Callers can use isFront to decide whether back should call webViewGoBack.
 */
package jp.teldera.app_barcodereader.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;

public class DlPresentIntroFragment extends BaseFragment {
    ViewGroup baseLayout;
    private WebView webView;
    private Button retryBtn;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Reset in onCreateView, since the fragment can outlive its view and a stale true would hide a
     * good page.
     */
    private boolean mIsFailure = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseFragmentActivity)getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity)getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_dl_presentintro, container, false);

        mIsFailure = false;
        webView = baseLayout.findViewById(R.id.dl_present_webview);
        retryBtn = baseLayout.findViewById(R.id.retry);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        progressText = baseLayout.findViewById(R.id.loadingText);

        webView.setWebViewClient(mWebViewClient);
        // The client is attached before this posted load runs, so the first page's callbacks reach
        // mWebViewClient.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                webView.loadUrl(getIntroUrl());
            }
        });

        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reload repeats the current URL; onPageStarted then hides the retry button while
                // it loads.
                webView.reload();
            }
        });
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            retryBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A flag set by onReceivedError during this load shows retry and hides the page.
            // Clearing it means the next load starts without an error.
            if (mIsFailure) {
                retryBtn.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                mIsFailure = false;
            } else {
                retryBtn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }

        // Only the legacy overload is overridden; on API 23+ the default newer overload forwards
        // main-frame errors here, so subresource failures leave the flag false.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            mIsFailure = true;
        }
    };

    /**
     * Returns true with no back history, or when the current URL equals getIntroUrl. For example,
     * after following one link it returns false until the WebView is back on the intro page.
     */
    public boolean isFront() {
        boolean ret = true;
        boolean canGoBack = webView.canGoBack();
        if (canGoBack) {
            if (getIntroUrl().equals(webView.getUrl())) ret = true;
            else ret = false;
        }
        return ret;
    }
    /**
     * Used both for the first load and for isFront, so overriding it in a subclass keeps the two
     * consistent.
     */
    protected String getIntroUrl() {
        return ConnectConfig.URL_DL_PRESENT_INTRODUCTION;
    }

    public void webViewGoBack() {
        webView.goBack();
    }
}
