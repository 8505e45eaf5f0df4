/*
 * Shows a date picker set up from fragment arguments and reports the chosen date to a listener
 * given through setListener. onCreateDialog reads the title, year, month, day, optional min and
 * max bounds and the outside-touch cancel flag, and onDateSet passes the picked date back in the
 * same one-based month form.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

public class DatePickerDialogFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener {
    public interface DatePickerListener {
        void onResult(int year, int month, int day);
    }

    private DatePickerListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle data = getArguments();
        String title = data.getString("title");
        int year, month, day;
        year = data.getInt("year");
        month = data.getInt("month");
        day = data.getInt("day");
        long minTime = data.getLong("minTime");
        long maxTime = data.getLong("maxTime");
        // Outside touches cancel the dialog unless the caller stores false under cancel.
        boolean canceled = data.getBoolean("cancel", true);

        // The picker counts months from zero, so an argument month of 3 becomes 2 here; onDateSet
        // adds the 1 back.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month - 1, day);
        if (title != null) {
            dialog.setTitle(title);
        }
        DatePicker view = dialog.getDatePicker();
        // A missing key reads as 0, so an absent bound leaves that side of the picker open.
        if (minTime > 0) {
            view.setMinDate(minTime);
        }
        if (maxTime > 0) {
            view.setMaxDate(maxTime);
        }
        dialog.setCanceledOnTouchOutside(canceled);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // With no listener set, picking a date only closes the dialog.
        if (listener != null) {
            listener.onResult(year, month + 1, dayOfMonth);
        }
    }

    public void setListener(DatePickerListener listener) {
        this.listener = listener;
    }
}
