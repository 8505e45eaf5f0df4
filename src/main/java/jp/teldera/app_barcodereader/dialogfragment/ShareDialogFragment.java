package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.teldera.app_barcodereader.R;

/**
 * 共有前の確認ダイアログ
 * The positive button tells the listener to go on with the share.
 */
public class ShareDialogFragment extends BaseDialogFragment {

    public interface ShareDialogListener {
        void onClickPositivButton();
    }

    private ShareDialogListener listener;

    public void setShareDialogListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.tos_share_alert)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClickPositivButton();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
