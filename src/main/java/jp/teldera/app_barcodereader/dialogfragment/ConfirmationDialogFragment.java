/*
 * Configurable confirmation dialog built from arguments: an optional title and message, label
 * resource IDs for the positive and negative buttons, an optional notes button and a cancel flag.
 * Each button calls the listener with the resource ID of its default label instead of the usual
 * which value.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.teldera.app_barcodereader.R;

public class ConfirmationDialogFragment extends BaseDialogFragment {

	/** ダイアログが表示されているアクティビティへの通知用リスナー */
	private DialogInterface.OnClickListener listener;
	
	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments() is used without a null check, so arguments must be set.
		final Bundle args = getArguments();
		final String title = args.getString("title");
		final String message = args.getString("message");
		final boolean notes = args.getBoolean("notes",false);
		final int positive = args.getInt("positive");
		final int negative = args.getInt("negative");
		// cancel defaults to true; false blocks dismissal by both back press and outside touch
		// through setCancelable and setCanceledOnTouchOutside.
		final boolean cancel = args.getBoolean("cancel", true);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		if(title != null && title.length() > 0) builder.setTitle(title);
		if(message != null && message.length() > 0) builder.setMessage(message);
		
		// A value of 0 or less, including a missing key read as 0, falls back to R.string.ok. The
		// listener still receives R.string.ok when a custom label is shown, since that ID is
		// passed in place of which.
		builder.setPositiveButton((positive <= 0)? R.string.ok : positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) listener.onClick(dialog, R.string.ok);
			}
		});
		builder.setNegativeButton((negative <= 0)? R.string.cancel : negative, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(listener != null) listener.onClick(dialog, R.string.cancel);
			}
		});
		
		if(notes){
			builder.setNeutralButton(R.string.notes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(listener != null) listener.onClick(dialog, R.string.notes);
				}
			});
		}
		
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancel);
		setCancelable(cancel);
		return dialog;
	}
	
}
