/*
 * Hosts Ean128MenuFragment and gives it arguments only when the launching intent carries a
 * fromReminder or icon extra.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.Ean128MenuFragment;

/**
 * EAN128登録アプリ
 */
public class Ean128MenuActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        try {
            // Resumes timers of all WebViews in the process; exceptions are printed.
            new WebView(this).resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        Intent intent = getIntent();
        // Either extra alone is enough. With only fromReminder the icon argument is null, and with
        // only icon fromReminder defaults to false. With neither extra the fragment is placed with
        // a null bundle rather than an empty one.
        if (intent.hasExtra("fromReminder") || intent.hasExtra("icon")) {
            Ean128MenuFragment fragment = new Ean128MenuFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromReminder", intent.getBooleanExtra("fromReminder", false));
            bundle.putSerializable("icon", intent.getSerializableExtra("icon"));
            replaceFragment(fragment, null, false, bundle);
        } else {
            replaceFragment(new Ean128MenuFragment(), null, false, null);
        }
    }


}
