/*
 * Shows a full-screen dialog on a transparent background. Its title and message come from string
 * resource IDs, which are set through newInstance or the setters before the dialog is created.
 * Tapping the content area calls the listener and then dismisses; the back button only dismisses.
 * The two IDs are written to the saved state and read back in onCreateDialog, but the listener is
 * not. After recreation, a tap on the content area therefore just dismisses.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.R;

public class RakutenInviteMissionDialogFragment extends DialogFragment {
    // 変数
    private ImageButton backBtn;
    private ViewGroup contentArea;
    private TextView titleText;
    private TextView msgText;

    /**
     * Resource IDs are kept in plain fields, not arguments, and are carried across recreation
     * through the saved instance state.
     */
    private int titleId;
    private int msgId;
    /**
     * Held only in memory; a null listener is allowed and skips the callback.
     */
    private OnClickListener listener;

    public interface OnClickListener {
        void onItemClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation newInstance has not run, so the fields start at 0 until restored here.
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt("titleId");
            msgId = savedInstanceState.getInt("msgId");
        }
        // ダイアログ表示
        final Dialog dialog = new Dialog(getActivity());
        // Android requires requestFeature to be called before setContentView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rakuten);

        //変数初期化
        titleText = dialog.findViewById(R.id.text);
        msgText = dialog.findViewById(R.id.text2);
        backBtn = dialog.findViewById(R.id.backBtn);
        contentArea = dialog.findViewById(R.id.contentArea);

        //UI初期化
        titleText.setText(titleId);
        msgText.setText(msgId);
        contentArea.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the fragment is still
                // shown.
                if(listener!=null) listener.onItemClick();
                dismiss();
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("titleId", titleId);
        outState.putInt("msgId", msgId);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(int id) {
        titleId = id;
    }
    public void setMessage(int id) {
        msgId = id;
    }

    // =============================
    // ダイアログ作成
    // =============================
    public static RakutenInviteMissionDialogFragment newInstance(int titleId, int txtId, OnClickListener listener){
        RakutenInviteMissionDialogFragment fragment = new RakutenInviteMissionDialogFragment();
        fragment.setTitle(titleId);
        fragment.setMessage(txtId);
        fragment.setListener(listener);

        return fragment;
    }
}
