/*
 * Builds a help dialog titled with the help string, whose body is the inflated EAN help layout and
 * which sets no buttons of its own.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.R;

public class EanHelpDialogFragment extends BaseDialogFragment {
    private View popupLayout;
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 画面を作成
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the builder's setView attaches it; the view is also
        // kept in popupLayout.
        popupLayout = inflater.inflate(R.layout.dialog_ean_help, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.help);
        builder.setView(popupLayout);
        return builder.create();
    }
}
