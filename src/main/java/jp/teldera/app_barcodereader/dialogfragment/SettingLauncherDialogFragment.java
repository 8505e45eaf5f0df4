/*
 * Shows a three-item list for choosing a launcher screen: index 0 is reading, 1 is the icon book
 * and 2 is home. The tapped index is passed unchanged to the listener the caller sets; with no
 * listener set, the tap only closes the dialog.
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

public class SettingLauncherDialogFragment extends BaseDialogFragment {
    /**
     * Not stored in the arguments, so it must be set on the shown instance before the user taps.
     */
    private DialogInterface.OnClickListener selectLauncher;

    public void setSelectLauncher(DialogInterface.OnClickListener selectLauncher) {
        this.selectLauncher = selectLauncher;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The list order fixes the index each choice sends, so reordering these lines changes what
        // the listener receives.
        List<CharSequence> lst = new ArrayList<>();
        lst.add(MyApplication.getResourceString(R.string.reading));
        lst.add(MyApplication.getResourceString(R.string.icon_book));
        lst.add(MyApplication.getResourceString(R.string.tab_home));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(lst.toArray(new CharSequence[]{}), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(selectLauncher != null) {
                    selectLauncher.onClick(dialog, which);
                }
            }
        });
        builder.setTitle(R.string.launcher_screen);
        return builder.create();
    }
}
