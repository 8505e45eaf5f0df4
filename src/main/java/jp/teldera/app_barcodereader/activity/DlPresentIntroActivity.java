package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.DlPresentIntroFragment;

/**
 * ダウンロードプレゼントの説明画面
 * Back moves back through the intro page's history before closing, as in ZigenIntroActivity.
 */
public class DlPresentIntroActivity extends BaseFragmentActivity {
    private DlPresentIntroFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!fragment.isFront()) {
                    fragment.webViewGoBack();
                } else {
                    finish();
                }
            }
        });

        fragment = new DlPresentIntroFragment();
        replaceFragment(fragment, null, false, null);
    }
}
