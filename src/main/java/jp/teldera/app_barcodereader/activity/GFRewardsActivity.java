/*
 * Shows GFRewardsFragment with the intent extras as its arguments. The system back key is routed
 * through onBack, which gives the fragment the first chance to navigate back. The title-bar icon
 * finishes the activity immediately.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.GFRewardsFragment;

public class GFRewardsActivity extends BaseFragmentActivity {

    //--------------------
    // 画面カスタム
    //--------------------
    GFRewardsFragment fragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面のセットアップ
        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });

        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // パラメーター
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // 画面構築
        fragment = new GFRewardsFragment();
        replaceFragment(fragment, null, false, bundle);
    }


    //--------------------
    // イベント
    //--------------------

    private void onBack() {
        // When goBack returns true the fragment handled the press and the screen stays; otherwise,
        // including a null fragment, the activity finishes.
        if (fragment != null && fragment.goBack()) {
            return;
        }
        finish();
    }

}
