/*
 * Lists every address in the email array of the mail argument. When one is tapped, it builds a new
 * action of type Mail that carries only that address and hands it to LogicUtil.takeAction with the
 * hosting activity. That activity must be a BaseFragmentActivity because it is cast on each click.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class EmailSelectActionDialogFragment extends BaseDialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        final BaseAction mail = (BaseAction) data.getSerializable("mail");
        final String[] emails =  mail.getParams().getEmail();
        // Copied into a CharSequence array because setItems takes one; with an empty email array
        // the list has no rows.
        final CharSequence[] items = new CharSequence[emails.length];
        for(int i = 0; i < items.length; i++){
            items[i] = emails[i];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /* アラートダイアログのアイテムを設定 */
        builder.setItems(items, new DialogInterface.OnClickListener() {
            // アイテムが選択された時に呼ばれるコールバックリスナーを登録します
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                Action action = new Action();
                Params params = new Params();
                action.setType("Mail");
                // which indexes emails directly, since items was filled from it in the same order.
                params.setAddress(emails[which]);
                action.setParams(params);
                LogicUtil.takeAction((BaseFragmentActivity) getActivity(), action, null);
            }
        });
        builder.setTitle(MyApplication.getResourceString(R.string.choose));
        return builder.create();
    }
}
