/*
 * Builds an AlertDialog from a custom layout with a title, a positive message and button, and a
 * neutral message and button. Each part is shown only if its resource id was set above 0 through
 * the setters before the dialog is created; otherwise it is hidden. A button tap runs its optional
 * listener and then closes the dialog. The separator appears only when the neutral section has a
 * message or a button.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class StamprallyDialogFragment extends BaseDialogFragment {
    /**
     * The resource ids default to 0, which hides the matching view. They are plain fields, so they
     * must be set before onCreateDialog runs.
     */
    private int titleResId;
    private int positiveMsgResId;
    private int positiveBtnResId;
    private View.OnClickListener positiveBtnListener;
    private int neutralMsgResId;
    private int neutralBtnResId;
    private View.OnClickListener neutralBtnListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View content = getLayoutInflater().inflate(R.layout.dialog_stamprally, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(content);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Still allowed here because an AlertDialog installs its content only when first
            // shown, after this call.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView titleText = content.findViewById(R.id.title);
        TextView positiveMsgText = content.findViewById(R.id.text);
        Button positiveBtn = content.findViewById(R.id.positiveBtn);
        View separator = content.findViewById(R.id.separator);
        TextView neutralMsgText = content.findViewById(R.id.text2);
        Button neutralBtn = content.findViewById(R.id.neutralBtn);

        // title
        if (0 < titleResId) {
            titleText.setText(titleResId);
        } else {
            titleText.setVisibility(View.GONE);
        }

        // positive msg
        if (0 < positiveMsgResId) {
            positiveMsgText.setText(positiveMsgResId);
        } else {
            positiveMsgText.setVisibility(View.GONE);
        }

        // positive button
        if (0 < positiveBtnResId) {
            positiveBtn.setText(positiveBtnResId);
            // The listener gets the button itself, then the dialog closes. If the listener throws,
            // the exception is caught and printed and dismiss is never reached, so the dialog
            // stays open.
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (positiveBtnListener != null) {
                            positiveBtnListener.onClick(positiveBtn);
                        }
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            positiveBtn.setVisibility(View.GONE);
        }

        // neutral msg
        if (0 < neutralMsgResId) {
            neutralMsgText.setText(neutralMsgResId);
        } else {
            neutralMsgText.setVisibility(View.GONE);
        }

        // neutral button
        if (0 < neutralBtnResId) {
            neutralBtn.setText(neutralBtnResId);
            neutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (neutralBtnListener != null) {
                            neutralBtnListener.onClick(neutralBtn);
                        }
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            neutralBtn.setVisibility(View.GONE);
        }

        // For example, a neutral message with no neutral button still shows the separator, while
        // only the positive section set hides it.
        if (0 < neutralMsgResId || 0 < neutralBtnResId) {
            separator.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
        }

        return dialog;
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setPositiveMessage(int positiveMsgResId) {
        this.positiveMsgResId = positiveMsgResId;
    }

    public void setPositiveButton(int positiveBtnResId, View.OnClickListener positiveBtnListener) {
        this.positiveBtnResId = positiveBtnResId;
        this.positiveBtnListener = positiveBtnListener;
    }

    public void setNeutralMessage(int neutralMsgResId) {
        this.neutralMsgResId = neutralMsgResId;
    }

    public void setNeutralButton(int neutralBtnResId, View.OnClickListener neutralBtnListener) {
        this.neutralBtnResId = neutralBtnResId;
        this.neutralBtnListener = neutralBtnListener;
    }
}
