/*
 * Binds point history entries to rows that show a date, an optional expiry date, a caption, a
 * comment and a signed point amount. The list comes from setList and is dropped when the adapter
 * is detached. Each optional part is shown or hidden on every bind, so a recycled view does not
 * keep a field from an earlier entry. The caption resource is looked up in PointMissionManager
 * from the entry's action code, and the color of the amount follows its sign.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.json.response.PointHistoryResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;

public class PointMissionHistoryAdapter extends RecyclerView.Adapter<PointMissionHistoryAdapter.ViewHolder> {

    private List<PointHistoryResponse> historyList;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup rootArea;
        TextView dateText;
        TextView expireatLabelText;
        TextView expireatDateText;
        TextView captionText;
        TextView commentText;
        TextView pointsValueText;
        TextView pointsUnitText;

        ViewHolder(View v) {
            super(v);
            rootArea = v.findViewById(R.id.root);
            dateText = v.findViewById(R.id.date);
            expireatLabelText = v.findViewById(R.id.expireat_label);
            expireatDateText = v.findViewById(R.id.expireat_date);
            captionText = v.findViewById(R.id.caption);
            commentText = v.findViewById(R.id.comment);
            pointsValueText = v.findViewById(R.id.points_value);
            pointsUnitText = v.findViewById(R.id.points_units);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_pointmission_history_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try {
            PointHistoryResponse item = getItem(position);
            viewHolder.dateText.setText(item.date);
            String expireDate = null;
            // Only for action -128 is an expiry derived: the entry's date is parsed with the same
            // pattern used to print it, moved back one day and set to 23:59, so an entry at 10:30
            // on the 1st gives 23:59 on the last day of the previous month.
            if (item.action == -128) {
                SimpleDateFormat dft = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                try {
                    Date date = dft.parse(item.date);
                    if (date != null) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DATE, -1);
                        cal.set(Calendar.HOUR_OF_DAY, 23);
                        cal.set(Calendar.MINUTE, 59);
                        expireDate = dft.format(cal.getTime());
                    }
                } catch (ParseException e) {
                    // An unparsable date leaves expireDate null, so the expiry fields are hidden
                    // just as for other actions.
                    e.printStackTrace();
                }
            }
            if (expireDate == null) {
                viewHolder.expireatLabelText.setVisibility(View.GONE);
                viewHolder.expireatDateText.setVisibility(View.GONE);
            } else {
                viewHolder.expireatLabelText.setVisibility(View.VISIBLE);
                viewHolder.expireatDateText.setVisibility(View.VISIBLE);
                viewHolder.expireatDateText.setText(expireDate);
            }
            int id = PointMissionManager.getCaptionId(item.action);
            // Only a positive id is used as a string resource; any other value hides the caption.
            if (id > 0) {
                viewHolder.captionText.setVisibility(View.VISIBLE);
                viewHolder.captionText.setText(id);
            } else {
                viewHolder.captionText.setVisibility(View.GONE);
            }
            // A null comment and an empty one are treated alike and hide the comment view.
            if (item.comment != null && !item.comment.isEmpty()) {
                viewHolder.commentText.setVisibility(View.VISIBLE);
                viewHolder.commentText.setText(item.comment);
            } else {
                viewHolder.commentText.setVisibility(View.GONE);
            }

            Context context = viewHolder.pointsValueText.getContext();
            Resources res = context.getResources();
            // Color 0 stands for a zero amount here: positive and negative amounts each get their
            // own color, and a zero amount hides both the value and its unit.
            int color = 0;
            if(item.points > 0) {
                color = res.getColor(R.color.colorSolvvy, context.getTheme());
            } else if(item.points < 0) {
                color = res.getColor(R.color.pointMinus, context.getTheme());
            }
            if(color != 0) {
                viewHolder.pointsValueText.setVisibility(View.VISIBLE);
                viewHolder.pointsUnitText.setVisibility(View.VISIBLE);
                viewHolder.pointsValueText.setTextColor(color);
                viewHolder.pointsUnitText.setTextColor(color);
                // Formats with the default locale, so 1970 shows as 1,970 where that locale groups
                // thousands with commas, and negative amounts keep their minus sign.
                NumberFormat nf   = NumberFormat.getNumberInstance();
                viewHolder.pointsValueText.setText(nf.format(item.points));
            } else {
                viewHolder.pointsValueText.setVisibility(View.GONE);
                viewHolder.pointsUnitText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A null item from an out-of-range position throws, and the exception is printed,
            // leaving the row as it was.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach the adapter reports no rows until setList is called again.
        historyList = null;
    }

    @Override
    public int getItemCount() {
        if(historyList!=null)return historyList.size();
        return 0;
    }

    public PointHistoryResponse getItem(int position){
        if(historyList!=null && position>=0 && position < historyList.size()) return historyList.get(position);
        return null;
    }

    public void setList(List<PointHistoryResponse> l){
        try {
            // The list is kept by reference, so later changes the caller makes to it appear only
            // after another notify.
            historyList = l;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
