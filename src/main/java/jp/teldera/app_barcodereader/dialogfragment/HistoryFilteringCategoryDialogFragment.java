/*
 * Lets the user choose which history categories to filter by, using thirteen checkboxes that each
 * map to an integer category code. setSelected, called before the dialog is created, pre-checks
 * the boxes whose codes are in the given list. Pressing OK collects the checked codes into a new
 * list, passes it to the listener set through setListener, and dismisses the dialog. The codes are
 * fixed in this class: url 1, text 2, email 3, address 4, jan 5, nw7 6, code39 7, ean128 8, icon
 * 9, gs1 10, itf 11, datamatrix 12, other 0.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.R;

public class HistoryFilteringCategoryDialogFragment extends BaseDialogFragment {
    /**
     * Held only in this field and not in the arguments, so the caller has to set it on the
     * instance that is shown.
     */
    private OnClickListener listener;
    /**
     * Selection to show when the dialog is built; null leaves every box at its layout default.
     */
    private List<Integer> selected;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_history_filtering_category, null, false);

        // チェックボックス
        final CheckBox url = (CheckBox) view.findViewById(R.id.url);
        final CheckBox text = (CheckBox) view.findViewById(R.id.text);
        final CheckBox email = (CheckBox) view.findViewById(R.id.email);
        final CheckBox address = (CheckBox) view.findViewById(R.id.address);
        final CheckBox jan = (CheckBox) view.findViewById(R.id.jan);
        final CheckBox nw7 = (CheckBox) view.findViewById(R.id.nw7);
        final CheckBox code39 = (CheckBox) view.findViewById(R.id.code39);
        final CheckBox ean128 = (CheckBox) view.findViewById(R.id.ean128);
        final CheckBox itf = (CheckBox) view.findViewById(R.id.itf);
        final CheckBox datamatrix = (CheckBox) view.findViewById(R.id.datamatrix);
        final CheckBox icon = (CheckBox) view.findViewById(R.id.icon);
        final CheckBox gs1 = (CheckBox) view.findViewById(R.id.gs1);
        final CheckBox other = (CheckBox) view.findViewById(R.id.other);

        // Each box must use the same code here and in the OK handler; for example, a list of [11,
        // 0] checks only itf and other.
        if (selected != null) {
            url.setChecked(selected.contains(1));
            text.setChecked(selected.contains(2));
            email.setChecked(selected.contains(3));
            address.setChecked(selected.contains(4));
            jan.setChecked(selected.contains(5));
            nw7.setChecked(selected.contains(6));
            code39.setChecked(selected.contains(7));
            ean128.setChecked(selected.contains(8));
            itf.setChecked(selected.contains(11));
            datamatrix.setChecked(selected.contains(12));
            icon.setChecked(selected.contains(9));
            gs1.setChecked(selected.contains(10));
            other.setChecked(selected.contains(0));
        }

        // ボタン
        Button ok = (Button) view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the OK button only dismisses the dialog.
                if (listener != null) {
                    // The list follows checkbox order, not numeric order, so checking itf and icon
                    // gives [11, 9]; an empty list is passed when nothing is checked.
                    ArrayList<Integer> list = new ArrayList<>();
                    if (url.isChecked()) {
                        list.add(1);
                    }
                    if (text.isChecked()) {
                        list.add(2);
                    }
                    if (email.isChecked()) {
                        list.add(3);
                    }
                    if (address.isChecked()) {
                        list.add(4);
                    }
                    if (jan.isChecked()) {
                        list.add(5);
                    }
                    if (nw7.isChecked()) {
                        list.add(6);
                    }
                    if (code39.isChecked()) {
                        list.add(7);
                    }
                    if (ean128.isChecked()) {
                        list.add(8);
                    }
                    if (itf.isChecked()) {
                        list.add(11);
                    }
                    if (datamatrix.isChecked()) {
                        list.add(12);
                    }
                    if (icon.isChecked()) {
                        list.add(9);
                    }
                    if (gs1.isChecked()) {
                        list.add(10);
                    }
                    if (other.isChecked()) {
                        list.add(0);
                    }
                    listener.onOkClick(list);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.history_filtering_msg);
        builder.setView(view);

        Dialog dialog = builder.create();
        // Touching outside closes the dialog without calling the listener.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Receives a newly built list of checked category codes each time OK is pressed.
     */
    public interface OnClickListener {
        void onOkClick(ArrayList<Integer> categories);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference and read only in onCreateDialog, so it has to be set before
     * the dialog is created.
     */
    public void setSelected(List<Integer> selected) {
        this.selected = selected;
    }

}
