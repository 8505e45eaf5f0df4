/*
 * Hosts a DataInputFragment inside the basic activity layout, passing the launching Intent's
 * extras unchanged as the fragment's arguments. The title-bar icon is made clickable and goes
 * through the same back dispatcher as the system back key.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.DataInputFragment;

public class DataInputActivity extends BaseFragmentActivity {

    public ViewGroup baseLayout;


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

        Intent intent = getIntent();
        // getExtras() returns null when the caller sent no extras, and that null is forwarded as
        // the fragment's arguments.
        Bundle bundle = intent.getExtras();
        // 初期画面設定
        replaceFragment(new DataInputFragment(), null, false, bundle);
    }

}
