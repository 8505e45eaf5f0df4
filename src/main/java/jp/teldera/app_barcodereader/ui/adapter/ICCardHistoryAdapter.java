/*
 * Lists IC card history records, one row per ICCardNfcF entry, comparing each row with its
 * neighbours in the list. A row shows a date heading only when its date differs from the row
 * before. Its amount is the change in remaining balance against the row after. Its detail text
 * comes from the record's line, station or kind.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.iccard.ICCardNfcF;

public class ICCardHistoryAdapter extends RecyclerView.Adapter<ICCardHistoryAdapter.ViewHolder> {

    private List<ICCardNfcF> nfcfList;

    public ICCardHistoryAdapter(List<ICCardNfcF> items) {
        nfcfList = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_iccard, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {
            ICCardNfcF item = getItem(position);
            if (item != null) {
                ICCardNfcF prevItem = (position > 0) ? getItem(position - 1) : null;
                ICCardNfcF nextItem = (position < getItemCount() - 1) ? getItem(position + 1) : null;
                // The first row always shows its date. Later rows hide it when year, month and day
                // match the previous row, so rows from one day form a group under a single
                // heading.
                if (prevItem == null || prevItem.year != item.year
                        || prevItem.month != item.month || prevItem.day != item.day) {
                    holder.date.setVisibility(View.VISIBLE);
                    // The year is stored as an offset from 2000: year 24, month 3, day 5 prints as
                    // "2024-03-05".
                    holder.date.setText(String.format(Locale.getDefault(), "%04d-%02d-%02d", 2000 + item.year, item.month, item.day));
                } else {
                    holder.date.setVisibility(View.GONE);
                }

                // The last row has no following entry to compare with, and an unchanged balance
                // has no amount. INVISIBLE rather than GONE keeps the row's width stable in both
                // cases.
                if (nextItem == null || item.remain == nextItem.remain) {
                    holder.payArea.setVisibility(View.INVISIBLE);
                } else {
                    holder.payArea.setVisibility(View.VISIBLE);
                    // Signed difference with grouping: remain 1200 over a next remain of 1500
                    // shows "-300", and 2500 over 1000 shows "+1,500" in a locale that groups with
                    // commas.
                    holder.payVal.setText(String.format(Locale.getDefault(), "%+,d", item.remain - nextItem.remain));
                }

                holder.remainVal.setText(String.format(Locale.getDefault(), "%,d", item.remain));

                String station = item.getProc();
                String line = item.getTerm();
                String dtl = item.getKind();
                String detail = null;
                // Preference order: "line station" when both are known, then either one alone,
                // then the kind text. If none is known, the detail view is hidden.
                if (station != null && line != null) {
                    detail = String.format(Locale.getDefault(), "%s %s", line, station);
                } else if (station != null) {
                    detail = station;
                } else if (line != null) {
                    detail = line;
                } else if (dtl != null) {
                    detail = dtl;
                }
                if (detail == null) {
                    holder.detail.setVisibility(View.INVISIBLE);
                } else {
                    holder.detail.setVisibility(View.VISIBLE);
                    holder.detail.setText(detail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        nfcfList = null;

    }

    @Override
    public int getItemCount() {
        return nfcfList != null ? nfcfList.size() : 0;
    }

    public ICCardNfcF getItem(int pos) {
        // Only the upper bound is checked; onBindViewHolder looks up position - 1 only when
        // position > 0.
        if (nfcfList == null || pos >= nfcfList.size()) return null;
        return nfcfList.get(pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView detail;
        TextView remainVal;
        TextView payVal;
        ViewGroup payArea;

        ViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.date);
            detail = (TextView) v.findViewById(R.id.detail);
            remainVal = (TextView) v.findViewById(R.id.remain_val);
            payVal = (TextView) v.findViewById(R.id.pay_val);
            payArea = (ViewGroup) v.findViewById(R.id.pay_area);
        }
    }

}
