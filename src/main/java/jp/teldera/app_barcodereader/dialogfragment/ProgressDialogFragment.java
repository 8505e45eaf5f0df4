/*
 * Shows a full-screen, transparent-background progress dialog with an optional message. It reads
 * the message resource id and the cancel flag from the fragment arguments, and forwards
 * cancellation to a listener that the caller sets separately.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.R;

public class ProgressDialogFragment extends BaseDialogFragment {
    private DialogInterface.OnCancelListener cancelListener;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int messageId = 0;
        // Without arguments there is no message, and a touch outside the dialog cancels it.
        boolean cancel = true;
        Bundle args = getArguments();
        if(args != null) {
            // getInt returns 0 when the key is absent, and 0 is treated as no message.
            messageId = args.getInt("messageId");
            cancel = args.getBoolean("cancel", true);
        }

        Dialog dialog = new Dialog(requireActivity());
        dialog.setCanceledOnTouchOutside(cancel);
        Window window = dialog.getWindow();
        if(window != null) {
            // Must precede setContentView, or Android rejects the feature request.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_progress);
        TextView messageView = dialog.findViewById(R.id.message);
        // Only a positive id is shown; 0 hides the text view so the layout collapses around the
        // spinner.
        if(messageId > 0) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageId);
        } else {
            messageView.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    /**
     * Not part of the arguments, so it must be set on the instance that is actually shown.
     */
    public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
