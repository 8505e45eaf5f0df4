/*
 * Shows a general-purpose alert built from the argument keys "title", "message", "positive" (a
 * string resource id for the button label) and "cancel". Empty title or message is left out. A
 * listener given through setListener is called when the positive button is pressed.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.teldera.app_barcodereader.R;

/**
 * 指定メッセージでシンプルなダイアログを表示する<br>
 * 汎用ダイアログとして使用可能
 *
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    private DialogInterface.OnClickListener listener;

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        // A missing key reads as 0, which falls back to the default OK label below.
        final int positive = bundle.getInt("positive");
        // Cancelable unless the caller explicitly passes false.
        boolean cancelable = bundle.getBoolean("cancel", true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null && message.length() > 0) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(
                (positive <= 0) ? R.string.ok : positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Reports R.string.ok as the which value whatever label the button
                            // shows.
                            listener.onClick(dialog, R.string.ok);
                        }
                    }
                });
        Dialog dialog = builder.create();
        // Both calls use the same flag, so outside touches and the back key behave alike.
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        return dialog;
    }

}
