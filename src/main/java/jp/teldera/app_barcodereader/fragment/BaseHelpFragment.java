/*
 * Base for help screens; getWebView returns null unless a subclass supplies its WebView.
 */
package jp.teldera.app_barcodereader.fragment;

import android.webkit.WebView;

public class BaseHelpFragment extends BaseFragment {

    /** WebViewを返します*/
    public WebView getWebView() { return null; }
    
    public BaseHelpFragment() {
        super();
    }

}
