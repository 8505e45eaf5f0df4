/*
 * Shows the EAN-128 history list in Ean128HistoryFragment, passing only the caller's displayType
 * string as its argument. Each lifecycle callback writes a LogUtil.s trace, and results from
 * launched activities are forwarded to the fragment the base class holds as current.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.Ean128HistoryFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * EAN128履歴アプリ
 */
public class Ean128HistoryActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the Class#method trace form that onResume, onPause and onDestroy also use.
        LogUtil.s("Ean128HistoryActivity#onCreate");

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        try {
            // A temporary WebView resumes timers for every WebView in the process; any exception
            // is swallowed without a trace.
            new WebView(this).resumeTimers();
        } catch (Exception e) {
        }

        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Null when the caller did not set displayType; it is then stored in the bundle as null.
        String displayType = intent.getStringExtra("displayType");

        Ean128HistoryFragment fragment = new Ean128HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("displayType", displayType);
        replaceFragment(fragment, null, false, bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.s("Ean128HistoryActivity#onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.s("Ean128HistoryActivity#onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.s("Ean128HistoryActivity#onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Skipped when no fragment is current; a failing fragment handler only prints its stack
        // trace.
        if(internal_current_fragment != null){
            // 下位のフラグメントの処理を呼び出す
            try {
                internal_current_fragment.onActivityResultImpl(requestCode, resultCode, data);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
