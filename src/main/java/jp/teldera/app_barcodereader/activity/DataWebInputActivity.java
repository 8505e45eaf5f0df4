/*
 * Shows a DataWebInputFragment for a WebDataInputParam received as the Intent's "param"
 * serializable extra, repackaging it into a new Bundle under the same key. Any failure before the
 * fragment is placed is caught and closes the activity, whether the intent is missing, the param
 * is missing or the extra has the wrong type.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.DataWebInputFragment;
import jp.teldera.app_barcodereader.web.WebDataInputParam;

public class DataWebInputActivity extends BaseFragmentActivity {

    //--------------------
    // 画面フィールド
    //--------------------
    private DataWebInputFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // パラメーター
            Intent intent = getIntent();
            if (intent == null) {
                throw new Exception("getIntent() null");
            }
            WebDataInputParam param = (WebDataInputParam) intent.getSerializableExtra("param");
            if (param == null) {
                throw new Exception("WebDataInputParam null");
            }

            // 画面のセットアップ
            setContentView(R.layout.activity_basic);
            createTitleBarImpl(this);

            // ビューを構築
            fragment = new DataWebInputFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", param);
            replaceFragment(fragment, null, false, bundle);

        } catch (Exception e) {
            // When the failure comes before setContentView, the layout is never set and the
            // activity ends without showing anything.
            finish();
        }
    }

}
