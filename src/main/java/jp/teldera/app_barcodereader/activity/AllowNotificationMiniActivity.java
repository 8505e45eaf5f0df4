package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.AllowNotificationMiniFragment;

/**
 * 通知許可画面
 * Hosts AllowNotificationMiniFragment, which registers the push token or closes this screen.
 */
public class AllowNotificationMiniActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        setTitleBarVisible(android.view.View.GONE);

        if (savedInstanceState == null) {
            replaceFragment(new AllowNotificationMiniFragment(), null, false, null);
        }
    }
}
