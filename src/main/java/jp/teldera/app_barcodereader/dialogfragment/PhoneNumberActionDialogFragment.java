/*
 * Shows a dialog titled with a phone number, which it reads from the BaseAction stored under the
 * "phoneNumber" argument. It offers three choices: call, send an SMS, or add the number to
 * contacts. Each choice starts an intent, and any exception shows a short toast instead. Calling
 * first checks the CALL_PHONE permission. If the permission is missing, the check shows the
 * permission dialog and places no call, so the user must pick call again after granting it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.util.PermissionUtil;

@SuppressWarnings("deprecation")
public class PhoneNumberActionDialogFragment extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        /**
         * Take out the argument.
         */
		Bundle args = getArguments();
        // The arguments and the stored action must both be present, or this line throws before any
        // dialog is built.
        BaseAction action = (BaseAction) args.getSerializable("phoneNumber");
		String phoneNumber = action.getParams().getData();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());



        //电话
        // 发短信
        // 写入电话簿

        // Create option list.
		final CharSequence[] list = new CharSequence[]{
		        MyApplication.getResourceString(R.string.call),
                MyApplication.getResourceString(R.string.send_sms),
                MyApplication.getResourceString(R.string.reg_address_book)};

		// The "which" values 0, 1 and 2 match the list order: call, SMS, contacts.
		builder.setItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    if(which == 0) {
			        try {
                        // ACTION_CALL dials directly, which is why the permission is checked
                        // first.
                        if (showPermissionDialog()) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            getActivity().startActivity(intent);
                        }
                    } catch (Exception ex) {
                        // The catch covers a missing handler activity and any other failure in
                        // starting the call.
                        Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                    }
                } else if(which == 1) {
                    try {
                        // The smsto: scheme opens a messaging app with the number as recipient.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                    }
                } else if(which == 2) {
			        try {
                        // Inserts or edits a contact with the number prefilled through the "phone"
                        // extra.
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
                            Uri.parse("content://contacts/people/1"));
                        intent.putExtra("phone", phoneNumber);
                        getActivity().startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                    }
                }
			}
		});
		builder.setTitle(phoneNumber);
		return builder.create();
	}

    /**
     * Returns true only when CALL_PHONE is already granted. Otherwise it shows the explanation
     * dialog with an empty title and returns false. The grant result arrives under
     * REQUEST_PERMISSION_CALL_ACTION.
     */
    private boolean showPermissionDialog(){
        if(!PermissionUtil.havePermission(getActivity(), Manifest.permission.CALL_PHONE)){

            // 权限
            String message = MyApplication.getResourceString(R.string.permission_use_call_phone);
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "",
                    message, new String[]{Manifest.permission.CALL_PHONE}, CommonType.REQUEST_PERMISSION_CALL_ACTION);

            return false;
        }

        return true;
    }

}
