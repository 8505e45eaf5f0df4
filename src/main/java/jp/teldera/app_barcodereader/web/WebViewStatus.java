/*
 * Holds the fragment and WebView given to set(), and forwards loads and posts through the
 * fragment's manager to its front view rather than the stored WebView.
 */
package jp.teldera.app_barcodereader.web;

import android.view.ViewGroup;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.fragment.WebViewFragment;

public class WebViewStatus {
	public WebViewFragment fragment;
	public WebView webView;
	public void set(WebViewFragment fragment, WebView webView) {
		this.fragment = fragment;
		this.webView = webView;
	}

	/**
	 * Exceptions, such as a null fragment before set() is called, are printed and swallowed.
	 */
	public void loadUrl(String url) {
		try {
            fragment.getManager().getFrontView().loadUrl(url);
        } catch(Exception e) {
			e.printStackTrace();
		}
	}

    public void postUrl(String url, byte[] data) {
		try {
            fragment.getManager().getFrontView().postUrl(url, data);
        } catch(Exception e) {
			e.printStackTrace();
		}
	}

    public void postUrl(String url, byte[] data, boolean isAsync) {
        try {
            fragment.getManager().getFrontView().postUrl(url, data, isAsync);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored WebView's grandparent view, cast to ViewGroup.
     */
    public ViewGroup getWebViewRoot() {
        return (ViewGroup)webView.getParent().getParent();
    }
}
