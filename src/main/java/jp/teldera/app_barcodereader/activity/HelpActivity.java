/*
 * Shows the help screen as a HelpFragment placed in the container, with its arguments saying
 * whether to show board help or how-to help. The back key first steps back through the fragment's
 * WebView history. goBack runs on each back key press before the normal back handling, and it
 * relies on the fragment created in onCreate.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.BaseHelpFragment;
import jp.teldera.app_barcodereader.fragment.HelpFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

public class HelpActivity extends BaseFragmentActivity {

    /**
     * Created in onCreate and read by goBack to reach the WebView whose history the back key
     * walks.
     */
    private BaseHelpFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean boardHelp = intent.getBooleanExtra("boardHelp", false);
        boolean howtoHelp = intent.getBooleanExtra("howtoHelp", false);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        this.setActionBarIconClickable(true);
        this.setActionBarCaption(MyApplication.getResourceString(R.string.help));
        this.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        this.fragment = new HelpFragment();

        // Only one flag is passed on: if the intent carries both, boardHelp wins, and with neither
        // the fragment gets no arguments.
        if (boardHelp) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("boardHelp", true);
            fragment.setArguments(bundle);
        } else if (howtoHelp) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("howtoHelp", true);
            fragment.setArguments(bundle);
        }

        trans.replace(R.id.container, this.fragment);
        trans.commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of BACK is consumed, and only when goBack actually moved the WebView
        // back. Otherwise, including the key-up, the event takes the normal route, so the activity
        // closes once history runs out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && goBack()) return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * 戻る
     * @return WebViewの履歴を戻ったかどうか
     */
    public boolean goBack() {
        WebBackForwardList history = this.fragment.getWebView().copyBackForwardList();
        LogUtil.s("size: " + history.getSize());

        // A two-entry history that ends on the bundled error page counts as having no history, so
        // back leaves the screen instead of stepping back to the first entry.
        if (history.getSize() == 2 &&
            this.fragment.getWebView().getUrl().equals("file:///android_asset/webview_error.html")) return false;
        if (this.fragment.getWebView().canGoBack()) {
            this.fragment.getWebView().goBack();
            return true;
        }
        return false;
    }
}
