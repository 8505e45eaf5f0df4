/*
 * Renders a list of integers as rows for picking either a year or a month, with one row
 * highlighted as the current choice. The adapter inflates each row from a shared layout and caches
 * its text and background views in a ViewHolder stored on the row's tag. Callers set selectYear or
 * selectMonth before the list redraws so that getView can decide which row looks selected.
 */
package jp.teldera.app_barcodereader.zlibary.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class DateSelectAdapter extends ArrayAdapter<Integer> {
    private static final int MODE_YEAR = 0;
    private static final int MODE_MONTH = 1;
    private LayoutInflater inflater;
    /**
     * Chosen by the constructor: 0 shows items as plain numbers, 1 shows them as month names; any
     * other value leaves the row text as it was inflated or recycled.
     */
    public int mode;
    /**
     * Both default to -1, so no row is highlighted until a caller assigns one.
     */
    public int selectYear = -1;
    public int selectMonth = -1;

    public DateSelectAdapter(Context context, int textViewResourceId,
                             Integer[] objects) {
        super(context, textViewResourceId, objects);
        // The second constructor argument is passed to the superclass and also stored as the
        // display mode.
        this.mode = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    class ViewHolder {
        TextView text;
        ViewGroup bg;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.view_year_select, null);
            holder.text = ((TextView) convertView
                    .findViewById(R.id.year_select_text));
            holder.bg = ((ViewGroup) convertView
                    .findViewById(R.id.year_select_bg));
            // Storing the holder lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int item = getItem(position);

        if (mode == MODE_YEAR) {
            holder.text.setText(item + "");
        } else if (mode == MODE_MONTH) {
            int id = 0;
            // Month items are zero-based, so item 3 resolves to the April string.
            switch (item) {
                case 0:
                    id = R.string.january;
                    break;
                case 1:
                    id = R.string.february;
                    break;
                case 2:
                    id = R.string.march;
                    break;
                case 3:
                    id = R.string.april;
                    break;
                case 4:
                    id = R.string.may;
                    break;
                case 5:
                    id = R.string.june;
                    break;
                case 6:
                    id = R.string.july;
                    break;
                case 7:
                    id = R.string.august;
                    break;
                case 8:
                    id = R.string.september;
                    break;
                case 9:
                    id = R.string.october;
                    break;
                case 10:
                    id = R.string.november;
                    break;
                case 11:
                    id = R.string.december;
                    break;
                default:
                    break;
            }
            holder.text.setText(id);
        }

        // Both selections are checked in every mode; with selectMonth set to 3 in month mode, the
        // April row gets the selected drawable and white text.
        if (item == selectYear || item == selectMonth) {
            holder.bg.setBackgroundResource(R.drawable.year_selected);
            holder.text.setTextColor(Color.WHITE);
        } else {
            holder.bg.setBackgroundResource(R.drawable.year_not_selected);
            ColorStateList valueColor = getContext().getResources()
                    .getColorStateList(R.color.year_selected_text_color);
            holder.text.setTextColor(valueColor);
        }
        return convertView;
    }
}
