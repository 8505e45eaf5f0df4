package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * ホーム画面アイコン作成の完了画面
 * Opened by the launcher's callback after a pinned shortcut was added (LogicUtil.makeShortcut);
 * shows the preloaded CONFIRM ad and closes on OK.
 */
public class ConfirmActivity extends BaseFragmentActivity {

    private AdProduct ad_product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ViewGroup adArea = findViewById(R.id.ad_area);
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            adArea.setVisibility(View.GONE);
        } else {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdmobPreloadManager ampm = MyApplication.getMyApplication().getAdmobPreloadManager();
                        if (ampm != null) {
                            ad_product = ampm.get(AdmobPreloadManager.UNIT_TYPE.CONFIRM);
                            ad_product.intoView(adArea);
                            ad_product.resume();
                        }
                    } catch (Exception e) {
                        LogUtil.e("ConfirmActivity.loadAd", e.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ad_product != null) {
            ad_product.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ((ViewGroup) findViewById(R.id.ad_area)).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
