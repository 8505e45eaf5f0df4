/*
 * Hosts ZigenIntroFragment under a title bar. The back key and the action bar icon both lead to
 * onBack, which steps the fragment's web view back until isFront reports true, then finishes the
 * activity.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.ZigenIntroFragment;

public class ZigenIntroActivity extends BaseFragmentActivity {
    private ZigenIntroFragment zigenIntroFragment;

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
                // Dispatching to the back dispatcher reaches the callback registered above, so the
                // icon behaves the same as the back key.
                ZigenIntroActivity.this.getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // WebViewのjavascriptタイマーが停止したままにならないよう、常に再開させておく。
        try{
            // A throwaway WebView is created only to call resumeTimers, and any exception is
            // ignored.
            WebView wv = new WebView( this );
            wv.resumeTimers();
        }catch(Exception e){
        }

        zigenIntroFragment = new ZigenIntroFragment();
        // ZigenIntroFragment を表示
        replaceFragment(zigenIntroFragment, null, false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarCaption(MyApplication.getResourceString(R.string.home_services_zigenchat));
    }

    private void onBack(){
        // The fragment field is set in onCreate, so onBack relies on onCreate having run first.
        if(!zigenIntroFragment.isFront()){
            zigenIntroFragment.webViewGoBack();
        }else {
            finish();
        }
    }
}
