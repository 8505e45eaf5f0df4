/*
 * Shows a two-item list for choosing how URLs are opened: index 0 is the in-app web view and index
 * 1 is an external browser. The chosen index is passed unchanged to the listener the caller sets;
 * with no listener set, the tap only closes the dialog.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

public class SettingBrowserDialogFragment extends BaseDialogFragment {
    /**
     * Must be set on the shown instance before a tap, because it is not kept in the arguments.
     */
    private DialogInterface.OnClickListener selectBrowser;

    public void setSelectBrowser(DialogInterface.OnClickListener selectBrowser) {
        this.selectBrowser = selectBrowser;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        List<CharSequence> lst = new ArrayList<>();
        lst.add(MyApplication.getResourceString(R.string.open_webview));
        lst.add(MyApplication.getResourceString(R.string.open_ex_browser));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An AlertDialog closes itself after a list tap, so the listener does not need to dismiss
        // it.
        builder.setItems(lst.toArray(new CharSequence[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(selectBrowser != null) {
                    selectBrowser.onClick(dialog, which);
                }
            }
        });
        builder.setTitle(R.string.open_url_method);
        return builder.create();
    }
}
