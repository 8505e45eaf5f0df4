package jp.teldera.app_barcodereader.dialogfragment;

import android.os.Bundle;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

/**
 * アクションのタイプが未知か未サポートの場合のダイアログ
 */
public class UnknownActionDialogFragment extends SimpleDialogFragment {

    public UnknownActionDialogFragment() {
        Bundle args = new Bundle();
        args.putString("message", MyApplication.getResourceString(R.string.action_not_support));
        setArguments(args);
    }
}
