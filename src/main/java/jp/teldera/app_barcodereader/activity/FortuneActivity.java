/*
 * Hosts FortuneFragment with the intent extras and gives the system back key and the title-bar
 * icon different roles. The back key first lets the fragment step back, while the icon closes the
 * activity at once.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.FortuneFragment;

public class FortuneActivity extends BaseFragmentActivity {

    /**
     * Kept so onBack can ask the fragment to go back.
     */
    FortuneFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        fragment = new FortuneFragment();
        replaceFragment(fragment, null, false, bundle);
    }


    private void onBack() {
        // goBack returning true means the fragment consumed the press and the activity stays open;
        // false, or no fragment yet, finishes it.
        if (fragment != null && fragment.goBack()) {
            return;
        }
        finish();
    }

}
