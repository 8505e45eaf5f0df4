/*
 * Hosts EnqueteFragment with the intent's extras as its arguments, on top of WupMissionActivity.
 * When the squeeze-back setting is on, it also creates and loads a squeeze-back ad manager in
 * onCreate and destroys it in onDestroy.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdmobSqueezeBackAdManager;
import jp.teldera.app_barcodereader.fragment.EnqueteFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class EnqueteActivity extends WupMissionActivity {

    // スクイーズバック
    private AdmobSqueezeBackAdManager squeezeBackAd;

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
        Bundle bundle = intent.getExtras();
        replaceFragment(new EnqueteFragment(), null, false, bundle);

        // スクイーズバック広告
        if(SettingsV4.getInstance().getSqueezeBackAdShow()){
            squeezeBackAd = new AdmobSqueezeBackAdManager();
            squeezeBackAd.load(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(squeezeBackAd != null){
            squeezeBackAd.destroy();
        }
    }

}
