package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 通知許可のお願いダイアログ
 * Either button runs its listener and closes the dialog; the time it was shown is saved, so the
 * camera screen asks again only after 30 days.
 */
public class NotificationDialogFragment extends BaseDialogFragment {

    private View.OnClickListener positiveBtnListener;
    private View.OnClickListener backBtnListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireActivity());
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        dialog.setContentView(R.layout.dialog_notification);

        dialog.findViewById(R.id.positiveBtn).setOnClickListener(view -> {
            try {
                if (positiveBtnListener != null) {
                    positiveBtnListener.onClick(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });
        dialog.findViewById(R.id.backBtn).setOnClickListener(view -> {
            try {
                if (backBtnListener != null) {
                    backBtnListener.onClick(view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dismiss();
        });

        SettingsV4.getInstance().setPermissionNotificationTimestamp(System.currentTimeMillis());
        try {
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    public void setPositiveBtnListener(View.OnClickListener positiveBtnListener) {
        this.positiveBtnListener = positiveBtnListener;
    }

    public void setBackBtnListener(View.OnClickListener backBtnListener) {
        this.backBtnListener = backBtnListener;
    }
}
