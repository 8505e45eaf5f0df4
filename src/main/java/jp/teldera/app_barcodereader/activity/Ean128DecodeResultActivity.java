/*
 * Shows the EAN-128 decode result in Ean128DecodeResultFragment, copying three intent extras
 * (fromReminder, icon and displayType) into the fragment's arguments. On each pause it asks
 * EanHistoryManager to save its history inside a LocalStorageV4 write-mode bracket. Results from
 * launched activities are relayed to the current fragment.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.Ean128DecodeResultFragment;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.LocalStorageV4;

/**
 * EAN128デコード結果画面
 */
public class Ean128DecodeResultActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        try {
            // Resumes timers for all WebViews in the process; errors are dropped without any
            // output here.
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
        // Each extra has a fallback: fromReminder is false when absent, while icon and displayType
        // become null and are passed on as null.
        boolean fromReminder = intent.getBooleanExtra("fromReminder", false);
        BaseIconV4 icon = (BaseIconV4) intent.getSerializableExtra("icon");
        String displayType = intent.getStringExtra("displayType");

        Ean128DecodeResultFragment fragment = new Ean128DecodeResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromReminder", fromReminder);
        bundle.putSerializable("icon", icon);
        bundle.putString("displayType", displayType);
        replaceFragment(fragment, null, false, bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarCaption(MyApplication.getResourceString(R.string.decode_result_title));
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // saveIfNecessary is called between startWriteMode and endWriteMode; an exception from
            // any of the three calls is printed and the pause continues.
            LocalStorageV4.startWriteMode();
            EanHistoryManager.getInstance().saveIfNecessary();
            LocalStorageV4.endWriteMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // internal_current_fragment is inherited state. Results are ignored when no fragment is
        // current, and exceptions from the fragment's handler are printed, not rethrown.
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
