/*
 * Hosts GMOResearchFragment in the basic layout with the intent's extras as its arguments. The
 * title-bar icon sends the same back event as the system back key, so any registered back
 * callbacks still run.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.GMOResearchFragment;

/** GMOリサーチ調査 */
public class GMOResearchActivity extends BaseFragmentActivity {


    @Override
    public void onCreate(Bundle savedInstanceState){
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
        Bundle bundle = intent.getExtras();
        replaceFragment(new GMOResearchFragment(), null, false, bundle);
    }

}
