/*
 * Lists saved QR cards by name and update time, with a normal mode where tapping a row reports its
 * position and an edit mode where each row shows a delete button. isEditMode is shared by binding
 * and both click listeners. setEditMode flips it and rebinds every row, onBindViewHolder uses it
 * to toggle row clickability and the delete button, and each listener ignores clicks from the
 * other mode. The list comes from the constructor, and deletion is reported to the listener and
 * then announced with notifyItemRemoved.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.qrcard.QRCard;

public class QRCardHIstoryAdapter extends RecyclerView.Adapter<QRCardHIstoryAdapter.ViewHolder> {

    private List<QRCard> qrcardList;
    /**
     * Not final: onDetachedFromRecyclerView clears it, after which clicks reach no one.
     */
    private QRCardEventListener listener;
    private boolean isEditMode = false;

    public QRCardHIstoryAdapter(List<QRCard> list, QRCardEventListener listener) {
        this.qrcardList = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_qrcard_history_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        try {
            // Both listeners are set once per holder and read isEditMode when clicked, so
            // switching modes needs no rewiring.
            viewHolder.dataArea.setOnClickListener(new ItemClickListener(viewHolder));
            viewHolder.deleteButton.setOnClickListener(new DeleteButtonClickListener(viewHolder));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            QRCard item = getItem(position);
            // A missing item hides the data area; a valid item sets it visible again, since the
            // holder may have been hidden before.
            if (item == null){
                holder.dataArea.setVisibility(View.GONE);

            } else {
                holder.dataArea.setVisibility(View.VISIBLE);
                if (isEditMode) {
                    // In edit mode the data area stops taking clicks and the delete button shows.
                    // The else branch restores both on recycled holders.
                    holder.dataArea.setClickable(false);
                    holder.deleteButton.setVisibility(View.VISIBLE);

                } else {
                    holder.dataArea.setClickable(true);
                    holder.deleteButton.setVisibility(View.GONE);
                }

                holder.captionText.setText(item.name);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                // updated is read as epoch milliseconds and formatted in the default locale.
                holder.dateText.setText(sdf.format(new Date(item.updated)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Both the listener and the list are cleared, so getItemCount becomes 0 and clicks are
        // dropped.
        this.listener = null;
        qrcardList = null;
    }

    @Override
    public int getItemCount() {
        if (qrcardList != null){
            return qrcardList.size();
        }
        return 0;
    }

    @SuppressLint("Range")
    @Nullable
    public QRCard getItem(int position) {
        // Returns null when the list is missing or the position is at or past its end.
        if (qrcardList != null && position < qrcardList.size()){
            return qrcardList.get(position);
        }
        return null;
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean flg) {
        // notifyDataSetChanged rebinds all rows so each one picks up the new mode.
        this.isEditMode = flg;
        notifyDataSetChanged();
    }

    public interface QRCardEventListener {
        void onItemClick(int position);
        void onDeleteBtnClick(QRCard qrcard);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        TextView captionText;
        TextView dateText;
        Button deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            dataArea = itemView.findViewById(R.id.data_area);
            captionText = itemView.findViewById(R.id.caption);
            dateText = itemView.findViewById(R.id.date);
            deleteButton = itemView.findViewById(R.id.delete_btn);
        }
    }

    private class DeleteButtonClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        DeleteButtonClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // The delete button only acts in edit mode, matching its visibility in
            // onBindViewHolder.
            if (!isEditMode){
                return;
            }

            try {
                int position = mViewHolder.getBindingAdapterPosition();
                if (listener != null){
                    // The listener gets the card at the holder's current position, or null when
                    // getItem finds none.
                    listener.onDeleteBtnClick(getItem(position));
                }
                // notifyItemRemoved expects the card to be gone from the same list by now, which
                // this adapter leaves to the listener.
                notifyItemRemoved(position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // Item taps are ignored in edit mode, which also makes the data area unclickable in
            // onBindViewHolder.
            if (isEditMode){
                return;
            }

            try{
                int position = mViewHolder.getBindingAdapterPosition();
                if (listener != null){
                    // Passes the current adapter position, not the card, and it may be NO_POSITION
                    // during a layout change.
                    listener.onItemClick(position);
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
