/*
 * Shows a help dialog with no title bar and a transparent window background, built from the
 * dialog_help layout and filled with the not-read title, HTML body text and footer label.
 * newInstance stores the caller's screen code in the arguments under the from_screen key. Unlike
 * the other dialogs here, it extends DialogFragment directly rather than BaseDialogFragment. The
 * back button dismisses the dialog.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.R;

public class HelpDialogFragment extends DialogFragment {
    // タグ
    private static String FROM_TAG = "from_screen";
    // dialogが呼び出されたもと。

    public static int FROM_NOTREAD;
    // 未読でみる処理の時

    // タイトルテキスト
    private TextView titleText;
    // x
    private Button backBtn;
    // 画像
    private ImageView contentImg;
    // 本文
    private TextView contentText;
    // OKボタン
    private Button footerBtn;

    /**
     * ファクトリーメソッド。生成時にスクリーンのタグ分渡す。
     */
    public static HelpDialogFragment newInstance(int fromScreen) {
        // The screen code goes into the arguments rather than a field, so it is kept when the
        // fragment is recreated.
        HelpDialogFragment fragment = new HelpDialogFragment();

        Bundle args = new Bundle();
        args.putInt(FROM_TAG, fromScreen);

        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // ダイアログのレイアウト設定
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // 背景を透過
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_help);

        // レイアウト指定
        titleText = (TextView) dialog.findViewById(R.id.titleText);
        // These lookups only work after setContentView, and each view must exist in dialog_help or
        // the calls below fail.
        backBtn = (Button) dialog.findViewById(R.id.backBtn);
        contentText = (TextView) dialog.findViewById(R.id.contentText);
        contentImg = (ImageView) dialog.findViewById(R.id.contentImage);
        footerBtn = (Button) dialog.findViewById(R.id.footerBtn);

        // 本文とボタンを表示
        contentText.setVisibility(View.VISIBLE);
        footerBtn.setVisibility(View.VISIBLE);

        // 未読で見る時の文言
        titleText.setText(getString(R.string.notread_title));
        // The string resource holds HTML markup, which HtmlCompat renders into styled text in
        // compact mode.
        contentText.setText(HtmlCompat.fromHtml(getString(R.string.notread_text), HtmlCompat.FROM_HTML_MODE_COMPACT));
        footerBtn.setText(getString(R.string.notread_btn));
        footerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 処理なし
            }
        });

        // ボタンにクリックリスナー設定
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss closes the dialog through the fragment, so the fragment manager also
                // drops it.
                dismiss();
            }
        });

        return dialog;
    }
}
