/*
 * Shows the point-mission list, where each row gets an icon, a limited badge, a name, a points
 * caption picked by the mission's cycle, and a done mark that also disables the row. For 'cd' and
 * 'nc' cycles, completion is computed at bind time by comparing
 * PointMissionManager.countMissionAction, called with the current Date, against the item's max.
 * 'zz' rows are complete when their child count is below one. Mission 1 is paired with mission 7,
 * whose limited flag and, for 'cd', action count also feed row 1. setList replaces the whole list,
 * setCustom updates one item in place, and a row tap sends the bound mission's id to the listener.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionListItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;

public class PointMissionListAdapter extends RecyclerView.Adapter<PointMissionListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied. Null means no rows; it is set by setList and cleared on
     * detach.
     */
    private List<PointMissionListItem> missionList;
    private final PointMissionListEventListener listener;

    public PointMissionListAdapter(PointMissionListEventListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pointmission_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        if (viewHolder.rootArea != null){
            // The whole row is the tap target. onBindViewHolder disables it once a mission is
            // complete, and a disabled view does not fire its click listener.
            viewHolder.rootArea.setOnClickListener(new GoBtnClickListener(viewHolder));
        }

        return viewHolder;
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n", "BinaryOperationInTimber"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {
            PointMissionListItem missionListItem = getItem(position);

            PointMissionListItem subMission = null;
            // Only mission 1 looks up mission 7 from the manager. The result is used for the
            // limited badge and, in the 'cd' case, for completion; for any other mission it stays
            // null.
            if (missionListItem.getMissionId() == 1){
                subMission = PointMissionManager.getInstance().getMissionInfo(7L);
            }

            holder.iconImage.setImageResource(missionListItem.getImageId());

            // The badge shows if either the mission itself or its paired mission 7 is limited.
            if (missionListItem.isLimited() || (subMission != null && subMission.isLimited())){
                holder.limitedImage.setVisibility(View.VISIBLE);
            } else {
                holder.limitedImage.setVisibility(View.GONE);
            }

            // A null name hides the caption; any other value, empty included, is shown.
            if(missionListItem.getName() == null){
                holder.captionText.setVisibility(View.GONE);
            } else {
                holder.captionText.setVisibility(View.VISIBLE);
                holder.captionText.setText(missionListItem.getName());
            }

            boolean completed = false;

            switch (missionListItem.getCycle()) {
                // 'cd' completes when the mission's count reaches getMax. For mission 1, when
                // mission 7 was found, mission 7's count must also reach its own max. E.g. max 3
                // with a count of 3, but mission 7 at 1 of 2, stays incomplete.
                case "cd":
                    // 毎日、活動の上限回数を満たしてればコンプリート。他のサブミッションも全て完了ならコンプリートにする
                    completed = PointMissionManager.getInstance().countMissionAction(new Date(), missionListItem.getMissionId()) >= missionListItem.getMax() &&
                            (missionListItem.getMissionId() != 1 || subMission == null || PointMissionManager.getInstance().countMissionAction(new Date(), 7L) >= subMission.getMax());

                    // Every known cycle makes the row visible again, because the default branch
                    // may have hidden this recycled holder.
                    holder.rootArea.setVisibility(View.VISIBLE);
                    // The points icon is shown first and hidden again just below when there is no
                    // caption string or the points are zero or below.
                    holder.pointsImage.setVisibility(View.VISIBLE);

                    String caption_d_day = MyApplication.getResourceString(R.string.pointmission_points_daily);
                    if (caption_d_day != null && missionListItem.getPoints() > 0) {
                        holder.pointsImage.setVisibility(View.VISIBLE);
                        holder.pointsText.setVisibility(View.VISIBLE);
                        // The resource string is used as a format pattern, with the point value as
                        // its argument, in the default locale.
                        holder.pointsText.setText(String.format(Locale.getDefault(), caption_d_day, missionListItem.getPoints()));

                    } else {
                        holder.pointsImage.setVisibility(View.GONE);
                        holder.pointsText.setVisibility(View.GONE);
                    }
                    break;

                // 'nc' uses the same count-against-max rule as 'cd' but has no paired-mission
                // check.
                case "nc":
                    // 無期限、活動の上限回数を満たしてればコンプリート
                    completed = PointMissionManager.getInstance().countMissionAction(new Date(), missionListItem.getMissionId()) >= missionListItem.getMax();
                    holder.rootArea.setVisibility(View.VISIBLE);
                    holder.pointsImage.setVisibility(View.VISIBLE);

                    String caption = MyApplication.getResourceString(R.string.pointmission_points_nocycle);
                    if (caption != null && missionListItem.getPoints() > 0) {
                        holder.pointsImage.setVisibility(View.VISIBLE);
                        holder.pointsText.setVisibility(View.VISIBLE);
                        holder.pointsText.setText(String.format(Locale.getDefault(), caption, missionListItem.getPoints()));

                    } else {
                        holder.pointsImage.setVisibility(View.GONE);
                        holder.pointsText.setVisibility(View.GONE);
                    }
                    break;

                // Completion requires a non-null child count below one, so a null count leaves the
                // row incomplete.
                case "zz":
                    // 子ミッションが残っていなければコンプリート
                    completed = missionListItem.getChildCount() != null && missionListItem.getChildCount() < 1;
                    holder.rootArea.setVisibility(View.VISIBLE);

                    // Missions 11, 15 and 19 each get a fixed text resource. Other 'zz' missions
                    // build their text from getMaxPoints.
                    if (missionListItem.getMissionId() == 11){
                        holder.pointsImage.setVisibility(View.VISIBLE);
                        holder.pointsText.setVisibility(View.VISIBLE);
                        holder.pointsText.setText(R.string.playtime_points);

                    } else if (missionListItem.getMissionId() == 15){
                        holder.pointsImage.setVisibility(View.VISIBLE);
                        holder.pointsText.setVisibility(View.VISIBLE);
                        holder.pointsText.setText(R.string.gfrewards_points);

                    } else if (missionListItem.getMissionId() == 19){
                        holder.pointsImage.setVisibility(View.VISIBLE);
                        holder.pointsText.setVisibility(View.VISIBLE);
                        holder.pointsText.setText(R.string.skyflag_points);

                    } else if (missionListItem.getMaxPoints() >= 10000){
                        String custom_big = MyApplication.getResourceString(R.string.pointmission_points_custom_big);
                        if (custom_big != null && missionListItem.getMaxPoints() > 0) {
                            holder.pointsImage.setVisibility(View.VISIBLE);
                            holder.pointsText.setVisibility(View.VISIBLE);
                            holder.pointsText.setText(String.format(Locale.getDefault(), custom_big, missionListItem.getMaxPoints()/10000));

                        } else {
                            holder.pointsImage.setVisibility(View.GONE);
                            holder.pointsText.setVisibility(View.GONE);
                        }
                    } else {
                        // Below 10000 the full value is passed; zero or below hides the icon and
                        // the text.
                        String custom = MyApplication.getResourceString(R.string.pointmission_points_custom);
                        if (custom != null && missionListItem.getMaxPoints() > 0) {
                            holder.pointsImage.setVisibility(View.VISIBLE);
                            holder.pointsText.setVisibility(View.VISIBLE);
                            holder.pointsText.setText(String.format(Locale.getDefault(), custom, missionListItem.getMaxPoints()));

                        } else {
                            holder.pointsImage.setVisibility(View.GONE);
                            holder.pointsText.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    // An unknown or unmatched cycle hides the row, and completed stays false.
                    holder.rootArea.setVisibility(View.GONE);
                    break;
            }

            // This runs after the switch for every cycle, so a completed row shows the done mark
            // and cannot be tapped, and the else branch re-enables recycled rows.
            if (completed){
                holder.doneImage.setVisibility(View.VISIBLE);
                holder.rootArea.setEnabled(false);
            } else {
                holder.doneImage.setVisibility(View.GONE);
                holder.rootArea.setEnabled(true);
            }

        } catch (Exception e) {
            // Any exception during binding is printed, and the row keeps whatever fields were
            // already set before it.
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Dropping the list makes getItemCount return 0 until setList is called again.
        this.missionList = null;
    }

    @Override
    public int getItemCount() {
        if (missionList != null){
            return missionList.size();
        }
        return 0;
    }

    @SuppressLint("Range")
    @Nullable
    public PointMissionListItem getItem(int position) {
        // Returns null for a missing list or an out-of-range position, including NO_POSITION (-1)
        // from a click during a layout change.
        if (missionList != null && position >= 0 && position < missionList.size()){
            return missionList.get(position);
        }
        return null;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setList(List<PointMissionListItem> list) {
        try {
            this.missionList = list;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first item whose missionId matches and calls its setCustom with points and
     * overPoints. A null list or no match changes nothing and sends no notification.
     */
    public void setCustom(int missionId, int points, int overPoints) {
        // 指定したミッションのカスタム情報を更新

        try {
            if (missionList != null){
                for (int i = 0; i < missionList.size(); i++){
                    PointMissionListItem item = missionList.get(i);

                    if (item.getMissionId() == missionId){
                        item.setCustom(points, overPoints);
                        // Rebinds only this row, so its completion and caption are recomputed from
                        // the updated item.
                        notifyItemChanged(i);
                        // Only the first match is updated, even if the id appears more than once.
                        break;
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PointMissionListEventListener {
        /**
         * Receives the mission id of the tapped row, not the item itself.
         */
        void onGoBtnClick(int missionId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootArea;
        ImageView iconImage;
        ImageView limitedImage;
        ImageView doneImage;
        TextView captionText;
        ImageView pointsImage;
        TextView pointsText;

        /**
         * findViewById returns null for any id missing from the layout, and onCreateViewHolder
         * checks only rootArea before wiring it.
         */
        ViewHolder(View itemView) {
            super(itemView);
            rootArea = itemView.findViewById(R.id.root);
            iconImage = itemView.findViewById(R.id.iconImage);
            limitedImage = itemView.findViewById(R.id.limitedImage);
            doneImage = itemView.findViewById(R.id.doneImage);
            captionText = itemView.findViewById(R.id.caption);
            pointsImage = itemView.findViewById(R.id.points_label);
            pointsText = itemView.findViewById(R.id.points_value);
        }
    }

    private class GoBtnClickListener implements View.OnClickListener {

        private final ViewHolder mViewHolder;

        public GoBtnClickListener(ViewHolder mViewHolder) {
            this.mViewHolder = mViewHolder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time so it follows moves, and getItem turns
            // NO_POSITION into null, which ends the click silently.
            int position = mViewHolder.getBindingAdapterPosition();
            PointMissionListItem activeItem = getItem(position);
            if (activeItem == null || listener == null){
                return;
            }

            listener.onGoBtnClick(activeItem.getMissionId());
        }
    }
}
