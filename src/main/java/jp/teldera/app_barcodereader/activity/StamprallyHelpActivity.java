package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;

/**
 * スタンプラリーのヘルプ画面
 * The stamp rally's rules page in the app's web view screen; opened without extras.
 */
public class StamprallyHelpActivity extends WebViewActivity {

    private static final String HELP_URL = ConnectConfig.URL_STAMPRALLY_RULE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra("action") == null) {
            Params params = new Params();
            params.setData(HELP_URL);
            Action action = new Action();
            action.setType("webview");
            action.setParams(params);
            getIntent().putExtra("action", action);
        }
        super.onCreate(savedInstanceState);
        setActionBarCaption(MyApplication.getResourceString(R.string.help));
    }
}
