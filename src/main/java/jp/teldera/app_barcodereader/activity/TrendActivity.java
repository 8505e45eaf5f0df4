/*
 * Hosts TrendFragment with the launching intent's extras as its arguments, and routes both the
 * system back button and the title-bar icon through onBack, so the fragment can consume a back
 * press through goBack before the activity finishes.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.TrendFragment;

public class TrendActivity extends BaseFragmentActivity {
    TrendFragment fragment;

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
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        final Bundle args = getIntent().getExtras();
        fragment = new TrendFragment();
        replaceFragment(fragment, null, false, args);
    }

    /**
     * goBack returning true means the fragment handled the press; otherwise, or with no fragment,
     * the activity finishes.
     */
    private void onBack(){
        if(fragment!=null){
            if(fragment.goBack())
                return;
        }
        finish();
    }
}
