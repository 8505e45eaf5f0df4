/*
 * Lists a fixed set of point exchange options, each a PointConsumeItem with a mission id and two
 * point amounts, and lets the user start one exchange at a time. The caller feeds in the current
 * date and point balance through setDate and setPoints. Each bind asks PointMissionManager whether
 * an option can still be used on that date. A tap records the row in processing and notifies the
 * listener, and clearProcessing has to be called once that exchange ends before any button works
 * again.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.pointmission.PointConsumeItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;

public class PointConsumeListAdapter extends RecyclerView.Adapter<PointConsumeListAdapter.ViewHolder> {

    public interface PointConsumeListEventListener {
        void onActionBtnClick(PointConsumeItem cosumeItem, Date date);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootArea;
        ImageView doneImage;
        TextView captionText;
        TextView noticeText;
        Button actionBtn;

        ViewHolder(View v) {
            super(v);
            rootArea = v.findViewById(R.id.root);
            doneImage = v.findViewById(R.id.doneImage);
            captionText = v.findViewById(R.id.caption);
            noticeText = v.findViewById(R.id.notice);
            actionBtn = v.findViewById(R.id.button);
        }
    }


    public static final String RAKTEN_MISSIONID1 = "YOUR_RAKUTEN_MISSION_ID_1";
    public static final String RAKTEN_MISSIONID10 = "YOUR_RAKUTEN_MISSION_ID_10";
    public static final String RAKTEN_MISSIONID30 = "YOUR_RAKUTEN_MISSION_ID_30";
    public static final String RAKTEN_MISSIONID50 = "YOUR_RAKUTEN_MISSION_ID_50";
    public static final String RAKTEN_MISSIONID100 = "YOUR_RAKUTEN_MISSION_ID_100";

    private final PointConsumeListEventListener listener;

    /**
     * Position of the exchange in progress, or -1 when none; while it is zero or more no button
     * accepts a tap.
     */
    private int processing = -1;
    private Date date;
    private int points;

    private List<PointConsumeItem> consumeList;

    public PointConsumeListAdapter(PointConsumeListEventListener listener) {
        this.listener = listener;
        this.consumeList = new ArrayList<>();
        // The five options are built only here; onDetachedFromRecyclerView drops them and nothing
        // rebuilds them.
        this.consumeList.add(new PointConsumeItem(RAKTEN_MISSIONID1, 200, 1));
        this.consumeList.add(new PointConsumeItem(RAKTEN_MISSIONID10, 1970, 10));
        this.consumeList.add(new PointConsumeItem(RAKTEN_MISSIONID30, 5780, 30));
        this.consumeList.add(new PointConsumeItem(RAKTEN_MISSIONID50, 9460, 50));
        this.consumeList.add(new PointConsumeItem(RAKTEN_MISSIONID100, 18570, 100));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_pointconsume_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        if(viewHolder.actionBtn!=null) {
            viewHolder.actionBtn.setOnClickListener(new ActionBtnClickListener(viewHolder));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        try {
            PointConsumeItem item = getItem(position);
            String str = viewHolder.captionText.getContext().getString(R.string.pointconsume_item, item.getSolvvyPoints(), item.getRakutenPoints());
            viewHolder.captionText.setText(str);

            // Without a date no option can be checked, so every button stays disabled under the
            // normal action label.
            if(date==null) {
                viewHolder.doneImage.setVisibility(View.GONE);
                viewHolder.actionBtn.setEnabled(false);
                viewHolder.actionBtn.setText(R.string.pointconsume_action);
            } else if (PointMissionManager.getInstance().isConsumeActionable(item.getRakutenMissionId(), date)) {
                viewHolder.doneImage.setVisibility(View.GONE);
                // Enabled only when the balance covers the option's required points and no
                // exchange is pending; with a balance of 2000, an option needing 1970 is enabled
                // and one needing 5780 is not.
                viewHolder.actionBtn.setEnabled(points>=item.getSolvvyPoints() && processing<0);
                viewHolder.actionBtn.setText(R.string.pointconsume_action);
            } else {
                // Options the manager reports as not actionable on this date are shown as done,
                // with the done mark and a disabled button.
                viewHolder.doneImage.setVisibility(View.VISIBLE);
                viewHolder.actionBtn.setEnabled(false);
                viewHolder.actionBtn.setText(R.string.pointconsume_done);
            }
        } catch (Exception e) {
            // A null item from an out-of-range position throws here, and the exception is printed
            // and ignored.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach getItemCount returns 0, since the list is only filled in the constructor.
        consumeList = null;
    }

    @Override
    public int getItemCount() {
        if(consumeList!=null)return consumeList.size();
        return 0;
    }

    public PointConsumeItem getItem(int position){
        if(consumeList!=null && position>=0 && position < consumeList.size()) return consumeList.get(position);
        return null;
    }

    public void setDate(Date date) {
        this.date = date;
        // Both setters rebind every row because the date and the balance both feed each button's
        // state.
        notifyDataSetChanged();
    }
    public void setPoints(int points) {
        this.points = points;
        notifyDataSetChanged();
    }

    public void clearProcessing() {
        // Until this runs after an exchange, processing stays set and every button bound from then
        // on remains disabled.
        processing = -1;
        notifyDataSetChanged();
    }

    private class ActionBtnClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        public ActionBtnClickListener(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            int position = mViewHolder.getBindingAdapterPosition();
            PointConsumeItem item = getItem(position);
            // The processing check blocks a second tap even on rows not yet rebound, because
            // setting processing does not call notifyDataSetChanged.
            if(item!=null && date!=null && processing<0) {
                processing = position;
                if(listener!=null) listener.onActionBtnClick(item, date);
            }
        }
    }
}
