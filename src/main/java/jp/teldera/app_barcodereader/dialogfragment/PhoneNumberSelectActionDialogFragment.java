/*
 * Lists the phone numbers from the BaseAction under the "tel" argument. When one is picked, it
 * builds a new "Tel" Action carrying that single number and runs it through LogicUtil.takeAction
 * with the hosting activity.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.util.LogicUtil;

@SuppressWarnings("deprecation")
public class PhoneNumberSelectActionDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();
        BaseAction action = (BaseAction) args.getSerializable("tel");//小写tel
        final String[] tels = action.getParams().getTel();

        // Copies the numbers into a CharSequence array for setItems. An empty array gives an empty
        // list.
        int count = tels.length;
        CharSequence[] charTels = new CharSequence[count];
        for(int index = 0; index < count; index++) {
            charTels[index] = tels[index];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(charTels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The new action carries the chosen number as its data and leaves the tel array
                // unset.
                Action action = new Action();
                Params params = new Params();
                action.setType("Tel");
                params.setData(tels[which]);
                action.setParams(params);
                // The host activity must be a BaseFragmentActivity, or this cast throws.
                LogicUtil.takeAction((BaseFragmentActivity)getActivity(), action, null);
            }
        });
		// 选择
		builder.setTitle(MyApplication.getResourceString(R.string.choose));
		return builder.create();
	}

}
