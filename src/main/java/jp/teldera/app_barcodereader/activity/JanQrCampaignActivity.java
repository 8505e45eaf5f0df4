/*
 * Hosts JanQrCampaignCameraFragment in the basic layout under a title bar whose icon acts as back.
 * Activity results go to the current fragment and, in some cases, also to the internal current
 * fragment. Leaving the screen always finishes with RESULT_OK.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.JanQrCampaignCameraFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * JAN-QRコードキャンペーン
 *
 */
public class JanQrCampaignActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);

        createTitleBarImpl(this);
        try {
            // A throwaway WebView is created only to call resumeTimers(), which resumes timers for
            // all WebViews in the process; any failure is ignored.
            WebView wv = new WebView(this);
            wv.resumeTimers();
        } catch (Exception e) {
        }

        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        JanQrCampaignCameraFragment fragment = new JanQrCampaignCameraFragment();

        replaceFragment(fragment, null, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The caption is set in onResume so it is applied again each time the activity comes back
        // to the foreground.
        setActionBarCaption(MyApplication.getResourceString(R.string.home_janqrcampaign));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (currentFragment != null) {
            // The current fragment gets every result, including cancelled ones and ones with null
            // data.
            currentFragment.onActivityResultImpl(requestCode, resultCode, data);
        }

        // 現在のフラグメント以外の内部フラグメントにも結果を渡す
        if (data != null
                && resultCode == RESULT_OK
                && (data.getBooleanExtra("fileUpload", false) || data.hasExtra("callback"))
                && internal_current_fragment != null
                && (currentFragment == null || currentFragment.equals(internal_current_fragment) == false)) {

            // The second delivery happens only for RESULT_OK with a fileUpload flag or a callback
            // extra, and only when the internal fragment is a different object, so no fragment
            // gets the same result twice.
            try {
                LogUtil.s(">>call: " + data.getBooleanExtra("fileUpload", false) + "  class=" + internal_current_fragment.getClass().getSimpleName());
                internal_current_fragment.onActivityResultImpl(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The caller always sees RESULT_OK, whether the icon or the hardware back key closed the
        // screen.
        setResult(RESULT_OK);
        finish();
    }
}
