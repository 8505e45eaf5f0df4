/*
 * Shows a decode result by handing the intent's "args" bundle, marked with isActivity true, to an
 * IconDetailNewDecodeResultFragment placed in the container. Activity results that arrive here are
 * forwarded to that fragment, and the title bar icon routes to the normal back handling.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.fragment.IconDetailNewDecodeResultFragment;

/**
 * QRコード解析結果表示用クラス。
 *
 */
public class IconDetailNewDecodeResultActivity extends BaseFragmentActivity {

    /**
     * Kept so onActivityResult can pass results on; it is null until onCreate runs.
     */
    private BaseFragment fragment;

    //-------------------------------------------------------------------------
    // ライフサイクルコールバック
    //-------------------------------------------------------------------------
    /**
     * 解析結果表示画面Activityのライフサイクルコールバック。
     * インテントの引数を解析結果フラグメントに渡して表示する。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resumes the process-wide WebView timers through a throwaway WebView, ignoring any error.
        try {
            WebView webview = new WebView(this);
            webview.resumeTimers();
        } catch (Exception e) { }

        // インテントより対象内容を設定
        Intent intent = this.getIntent();
        Bundle args = null;
        if (intent != null) {
            args = intent.getBundleExtra("args");
            // isActivity is added to the bundle taken from the intent before that bundle becomes
            // the fragment's arguments, telling the fragment it is hosted by this activity.
            args.putBoolean("isActivity", true);
        }

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        this.setActionBarIconClickable(true);
        this.setActionBarCaption(MyApplication.getResourceString(R.string.decode_result_title));
        this.getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        this.fragment = new IconDetailNewDecodeResultFragment();
        // With no intent, the fragment is added without arguments.
        if (args != null) fragment.setArguments(args);

        trans.replace(R.id.container, this.fragment);
        trans.commit();
    }

    /**
     * ActivityResult.
     * 結果をフラグメントに渡す。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on through onActivityResultImpl, so the fragment sees the results of
        // activities started from this screen.
        if (this.fragment != null) this.fragment.onActivityResultImpl(requestCode, resultCode, data);
    }
}
