/*
 * Shows a full-screen, transparent-background popup that asks the user to review the app. The
 * message is HTML from resources. The positive button logs the choice, opens the app's store page
 * and records that the popup was handled; the back and negative buttons only close it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class ReviewDialogFragment extends BaseDialogFragment {
    private TextView msgText;
    private Button positiveBtn, negativeBtn;
    private ImageButton backBtn;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // タイトル非表示

        Window window = dialog.getWindow ( );
        if(window != null) {
            // 全画面表示
            window.requestFeature ( Window.FEATURE_NO_TITLE );
            // The feature request must precede setContentView, or Android rejects it.
            window.setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
            window.setBackgroundDrawable ( new ColorDrawable( Color.TRANSPARENT ) );
        }

        dialog.setContentView(R.layout.dialog_review_popup);
        msgText = dialog.findViewById ( R.id.text );
        positiveBtn = dialog.findViewById ( R.id.positiveBtn );
        negativeBtn = dialog.findViewById ( R.id.negativeBtn );
        backBtn = dialog.findViewById ( R.id.backBtn );

        String msg = MyApplication.getResourceString(R.string.review_popup_messege);
        // The HTML flags separate list items with line breaks and use compact paragraph spacing.
        if (msg != null ) {
            msgText.setText( HtmlCompat.fromHtml ( msg, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | HtmlCompat.FROM_HTML_MODE_COMPACT ));
        }

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is logged before the store is opened, so it is recorded even when
                // no store app can handle the intent.
                LogManager.getInstance().addLogByViewCounts ( "Review_Agreement", "", true, null );
                try{
                    LogManager.getInstance().addLogByViewCounts("Menu_Review", "");
                    // The market: scheme needs an installed store app; without one, startActivity
                    // throws and the user sees the not-found toast instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.teldera.app_barcodereader"));
                    startActivity(intent);

                } catch(Exception e){
                    Toast.makeText(getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
                }
                // The done flag is saved whether or not the store opened, and the back and
                // negative buttons never set it.
                try {
                    SettingsV4.getInstance().setReviewpopupDone(true);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }
}
