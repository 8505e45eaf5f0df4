/*
 * Shows a list of held point-mission entries in a RecyclerView. setList stores the list and
 * refreshes every row, getItemCount and getItem read from that list, and onBindViewHolder fills
 * each row with a date, a validity note, a caption and a point count. The row button is wired once
 * per holder in onCreateViewHolder. On a click it maps the holder's current position back to an
 * item through getItem and passes that item to the listener given to the constructor. Detaching
 * from the RecyclerView drops the list, so the count stays zero until setList is called again.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionHoldingItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;

public class PointMissionHoldingAdapter extends RecyclerView.Adapter<PointMissionHoldingAdapter.ViewHolder> {
        /**
         * Held by reference, not copied. Null means no rows; it is set by setList and cleared on
         * detach.
         */
        private List<PointMissionHoldingItem> holdingList;
        private final PointMissionHoldingEventListener listener;

        public PointMissionHoldingAdapter(PointMissionHoldingEventListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself; passing parent still
            // lets the layout params of the XML root apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_pointmission_holding_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            if (viewHolder.actionBtn != null){
                // The listener is set once per holder rather than on every bind, and it looks the
                // item up when clicked, so a recycled holder reports the item it currently shows.
                viewHolder.actionBtn.setOnClickListener(new ActionBtnClickListener(viewHolder));
            }

            return viewHolder;
        }

        @SuppressLint({"NotifyDataSetChanged", "SetTextI18n", "BinaryOperationInTimber"})
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            try {
                PointMissionHoldingItem holdingItem = getItem(position);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                // The timestamp is read as epoch milliseconds and formatted in the device's
                // default locale.
                holder.dateText.setText(sdf.format(new Date(holdingItem.getTimestamp())));

                // 有効期間表記
                if ("cd".equals(holdingItem.getCycle()) || "nc".equals(holdingItem.getCycle())){
                    // 'cd' and 'nc' share the today-only text and 'return' gets the one-week text.
                    // The literal is on the left of equals, so a null cycle falls through to GONE.
                    holder.expireText.setVisibility(View.VISIBLE);
                    holder.expireText.setText(R.string.pointmission_todayonly);

                } else if ("return".equals(holdingItem.getCycle())) {
                    holder.expireText.setVisibility(View.VISIBLE);
                    holder.expireText.setText(R.string.pointreturn_1weekonly);

                }else{
                    holder.expireText.setVisibility(View.GONE);
                }

                // 取得経緯表記
                int action_res_id = PointMissionManager.getCaptionId(holdingItem.getAction());
                // getCaptionId yields a string resource id, and any value of zero or below is
                // treated as no caption.
                if (action_res_id > 0){
                    holder.captionText.setVisibility(View.VISIBLE);
                    holder.captionText.setText(action_res_id);
                } else {
                    holder.captionText.setVisibility(View.GONE);
                }

                // Points of zero or below hide the value and the unit together. Every branch sets
                // visibility explicitly because a recycled holder keeps the previous row's state.
                if (holdingItem.getPoints() > 0){
                    holder.pointsValueText.setVisibility(View.VISIBLE);
                    holder.pointsUnitText.setVisibility(View.VISIBLE);
                    // The default-locale number format adds grouping, e.g. 12345 is shown as
                    // 12,345 in an English locale.
                    final NumberFormat nf = NumberFormat.getNumberInstance();
                    holder.pointsValueText.setText(nf.format(holdingItem.getPoints()));
                } else {
                    holder.pointsValueText.setVisibility(View.GONE);
                    holder.pointsUnitText.setVisibility(View.GONE);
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

            this.holdingList = null;
        }

        @Override
        public int getItemCount() {
            if (holdingList != null){
                return holdingList.size();
            }
            return 0;
        }

        @SuppressLint("Range")
        @Nullable
        public PointMissionHoldingItem getItem(int position) {
            // Returns null for a missing list or an out-of-range position, including
            // RecyclerView.NO_POSITION (-1), which a click can report during a layout change.
            if (holdingList != null && position >= 0 && position < holdingList.size()){
                return holdingList.get(position);
            }
            return null;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setList(List<PointMissionHoldingItem> list) {
            try {
                // Stored by reference, and notifyDataSetChanged rebinds every visible row from it.
                this.holdingList = list;
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Callback for the row button; it receives the item bound to the row at click time.
         */
        public interface PointMissionHoldingEventListener {
            void onActionBtnClick(PointMissionHoldingItem pointMissionHoldingItem);
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            ViewGroup rootArea;
            TextView dateText;
            TextView expireText;
            TextView captionText;
            TextView pointsValueText;
            TextView pointsUnitText;
            Button actionBtn;

            /**
             * Each view is looked up once here. findViewById returns null for an id missing from
             * the layout, and onCreateViewHolder checks the button for that before wiring it.
             */
            ViewHolder(View itemView) {
                super(itemView);
                rootArea = itemView.findViewById(R.id.root);
                dateText = itemView.findViewById(R.id.date);
                expireText = itemView.findViewById(R.id.expire);
                captionText = itemView.findViewById(R.id.caption);
                pointsValueText = itemView.findViewById(R.id.points_value);
                pointsUnitText = itemView.findViewById(R.id.points_units);
                actionBtn = itemView.findViewById(R.id.button);
            }
        }

        private class ActionBtnClickListener implements View.OnClickListener {

            private final ViewHolder mViewHolder;

            public ActionBtnClickListener(ViewHolder mViewHolder) {
                this.mViewHolder = mViewHolder;
            }

            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at creation, so it follows
                // moves; getItem turns an invalid position into null.
                int position = mViewHolder.getBindingAdapterPosition();
                PointMissionHoldingItem activeItem = getItem(position);
                // A null item or a null listener ends the click without effect.
                if (activeItem == null || listener == null){
                    return;
                }
                listener.onActionBtnClick(activeItem);
            }
        }
    }
