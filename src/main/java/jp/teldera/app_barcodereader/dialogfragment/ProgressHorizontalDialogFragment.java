/*
 * Shows an AlertDialog with a horizontal progress bar on a 0–100 scale, a percentage label and an
 * optional message. The arguments give the initial value, the message id and the cancel flag. The
 * host updates progress afterwards through setProgress, and cancellation is forwarded to a
 * listener it sets.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import jp.teldera.app_barcodereader.R;

public class ProgressHorizontalDialogFragment extends BaseDialogFragment {
    private DialogInterface.OnCancelListener cancelListener;

    private ProgressBar progressBar;
    private TextView percentText;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The defaults (no message, cancelable, progress 0) apply when no arguments are given.
        int messageId = 0;
        boolean cancel = true;
        int value = 0;
        Bundle args = getArguments();
        if(args != null) {
            messageId = args.getInt("messageId");
            cancel = args.getBoolean("cancel", true);
            value = args.getInt("value", 0);
        }

        // The view is inflated with a null parent because AlertDialog.Builder attaches it itself.
        View view = getLayoutInflater().inflate(R.layout.dialog_progress_horizontal, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancel);

        TextView messageView = view.findViewById(R.id.message);
        // Kept in fields so that setProgress can update them after creation.
        progressBar = view.findViewById(R.id.progress);
        percentText = view.findViewById(R.id.percent);
        if(messageId > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageId);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // The maximum must be set before the first setProgress so the value is read on the 0–100
        // scale.
        progressBar.setMax(100);
        setProgress(value);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * The bar and the label are updated together; for example, 42 gives "42/100". Calling this
     * before onCreateDialog hits the null fields, and the exception is printed and ignored.
     */
    public void setProgress(int value) {
        try {
            progressBar.setProgress(value);
            percentText.setText(String.format(Locale.getDefault(), "%d/100", value));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
