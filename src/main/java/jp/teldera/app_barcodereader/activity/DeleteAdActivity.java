/*
 * Displays DeleteAdFragment with no arguments in the basic layout, with the title-bar icon acting
 * as back.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.DeleteAdFragment;

public class DeleteAdActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面のセットアップ
        setContentView(R.layout.activity_basic);

        createTitleBarImpl(this);
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        replaceFragment(new DeleteAdFragment(), null, false, null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The no-ads caption is set on every resume, so it is applied again each time the activity
        // returns to the foreground and not only once at creation.
        setActionBarCaption(MyApplication.getResourceString(R.string.home_settings_noads));
    }


}
