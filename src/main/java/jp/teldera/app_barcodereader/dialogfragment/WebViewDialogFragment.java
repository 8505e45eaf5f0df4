/*
 * Shows a custom-layout AlertDialog with a title, a back button that dismisses it, and a WebView
 * that loads a URL. The title resource and URL must be set through the setters before the dialog
 * is created. Unlike the other dialogs here, a tap outside closes it.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class WebViewDialogFragment extends BaseDialogFragment {
    /**
     * Title id 0 or less leaves the layout's own title text.
     */
    private int titleResId;
    private String url;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View content = getLayoutInflater().inflate(R.layout.dialog_webview, null, false);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        b.setView(content);
        Dialog dialog = b.create();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        TextView titleText = content.findViewById(R.id.titleText);
        Button backBtn = content.findViewById(R.id.backBtn);
        WebView webView = content.findViewById(R.id.webView);

        // set titleText
        if (0 < titleResId) {
            titleText.setText(titleResId);
        }

        // set click listener to backBtn
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // set webView
        b.setView(webView);
        // Loading starts while the dialog is being built, so setUrl must have been called before
        // show.
        webView.loadUrl(url);

        return dialog;
    }

    public void setTitle(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
