/*
 * Hosts Ean128CameraFragment without arguments in the basic layout, making the title-bar icon
 * trigger the normal back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.Ean128CameraFragment;

/**
 * EAN128カメラアプリ
 */
public class Ean128CameraActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        try {
            // Creating a WebView only to call resumeTimers resumes timers for all WebViews in the
            // app process; any exception is printed and ignored.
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

        replaceFragment(new Ean128CameraFragment(), null, false, null);
    }


}
