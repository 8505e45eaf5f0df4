/*
 * Shows a list of saved QR history entries in a RecyclerView and reports taps back to the caller
 * through QRHistoryEventListener. The adapter holds the caller's list directly, so lock toggles
 * and deletions made here change that list in place before the listener is given the position. One
 * edit-mode flag, changed through setEditMode, decides what each row shows (lock key or delete
 * button) and which of the three click listeners act. The listeners read the flag when clicked,
 * and setEditMode rebinds every row so the visible buttons follow the mode. Detaching from the
 * RecyclerView drops both the list and the listener.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.qr.QRHistoryData;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class QRHistoryDataAdapter extends RecyclerView.Adapter<QRHistoryDataAdapter.ViewHolder> {
    /**
     * Caller's list, held by reference; deletions remove from it directly, and it becomes null on
     * detach, after which getItemCount reports 0.
     */
    private List<QRHistoryData> qrhistoryList;
    private QRHistoryEventListener listener;
    /**
     * Starts false, so rows are clickable and show the lock key until setEditMode(true) is called.
     */
    private boolean isEditMode = false;

    @Override
    public QRHistoryDataAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row itself, while parent
        // still supplies the layout params.
        final View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_qr_history_data_list_item, parent, false);
        final QRHistoryDataAdapter.ViewHolder viewHolder = new QRHistoryDataAdapter.ViewHolder(layout);

        // Listeners are attached once per holder and look up the holder's current position on each
        // click, so recycled holders need no new listeners at bind time.
        try {
            viewHolder.dataArea.setOnClickListener(new ItemClickListener(viewHolder));
            viewHolder.lockButton.setOnClickListener(new LockButtonClickListener(viewHolder ));
            viewHolder.deleteButton.setOnClickListener(new DeleteButtonClickListener(viewHolder));
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull QRHistoryDataAdapter.ViewHolder viewHolder, int position) {
        // An exception while binding is only printed, so a recycled row may keep values from its
        // previous binding.
        try {
            QRHistoryData data = getItem(position);

            // In edit mode a locked entry keeps its key and hides delete, so only unlocked entries
            // offer a delete button.
            if(isEditMode){
                viewHolder.dataArea.setClickable(false);

                if(data.isLock()) {
                    viewHolder.lockButton.setVisibility(View.VISIBLE);
                    viewHolder.deleteButton.setVisibility(View.GONE);
                }
                else {
                    viewHolder.lockButton.setVisibility(View.GONE);
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Outside edit mode every row shows the lock key and no delete button, whatever
                // its lock state.
                viewHolder.dataArea.setClickable(true);

                viewHolder.lockButton.setVisibility(View.VISIBLE);
                viewHolder.deleteButton.setVisibility(View.GONE);
            }

            // Types 0 to 3 each pick an icon; any other type leaves resId at 0 for
            // setImageResource.
            int resId = 0;
            switch(data.getType()) {
                case 0:
                    resId = R.mipmap.qr_myprf;
                    break;
                case 1:
                    resId = R.mipmap.qr_address;
                    break;
                case 2:
                    resId = R.mipmap.qr_bookmark;
                    break;
                case 3:
                    resId = R.mipmap.qr_text;
                    break;
            }
            viewHolder.typeImage.setImageResource(resId);

            viewHolder.captionText.setText(data.getCaption());

            viewHolder.dateText.setText(TimeUtil.getDateFromGMT(data.getDate()));

            // The key image follows the lock state in both modes; it is refreshed here after
            // LockButtonClickListener flips the flag and calls notifyItemChanged.
            if(data.isLock()) {
                viewHolder.lockButton.setImageResource(R.mipmap.qr_key_on);
            }
            else {
                viewHolder.lockButton.setImageResource(R.mipmap.qr_key_off);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Clearing both references stops callbacks: the click listeners check for a null listener,
        // and getItemCount and getItem treat a null list as empty.
        listener = null;
        qrhistoryList = null;
    }

    @Override
    public int getItemCount() {
        return( qrhistoryList != null) ? qrhistoryList.size() : 0;

    }

    public QRHistoryData getItem(int position) {
        // Returns null when the list is null or position is at or beyond its size, e.g. position 3
        // with 3 entries.
        return (qrhistoryList != null && position < qrhistoryList.size()) ? qrhistoryList.get(position) : null;
    }

    public QRHistoryDataAdapter(List<QRHistoryData> list,QRHistoryEventListener listener) {
        qrhistoryList = list;
        this.listener = listener;
    }

    public boolean getEditMode(){
        return isEditMode;
    }

    /**
     * notifyDataSetChanged rebinds all rows so button visibility and row clickability match the
     * new mode.
     */
    public void setEditMode( boolean editMode ) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Holds the row's child views, found by id once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        ImageView typeImage;
        TextView captionText;
        TextView dateText;
        ImageButton lockButton;
        Button deleteButton;

        ViewHolder(View itemView) {
            super(itemView);
            dataArea =  itemView.findViewById(R.id.data_area);
            typeImage = itemView.findViewById(R.id.type);
            captionText = itemView.findViewById(R.id.caption);
            dateText = itemView.findViewById(R.id.date);
            lockButton = itemView.findViewById(R.id.lock);
            deleteButton = itemView.findViewById(R.id.delete_btn);
        }
    }

    private class ItemClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Row taps are ignored in edit mode; onBindViewHolder also makes dataArea unclickable
            // then.
            if(isEditMode) {
                //非編集モードのときだけ有効
                return;
            }

            try {
                // The position is read at click time rather than captured at bind, so it stays
                // correct after rows above were removed.
                int position = mViewHolder.getBindingAdapterPosition();
                if (listener != null) {
                    listener.onItemClick(getItem(position));
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class LockButtonClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        LockButtonClickListener(ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if(isEditMode) {
                //非編集モードのときだけ有効なボタン
                return;
            }

            try {
                int position = mViewHolder.getBindingAdapterPosition();
                QRHistoryData data = getItem(position);

                //ボタンを押すごとにロックを切り替え
                data.setLock(!data.isLock());

                // The item is toggled in the shared list before the listener is called, so the
                // listener sees the new lock state at that position; the row is then rebound to
                // swap the key image.
                if (listener != null) {
                    listener.onLockBtnClick(position);
                }

                notifyItemChanged(position);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class DeleteButtonClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        DeleteButtonClickListener(ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if(!isEditMode) {
                //編集モードのときだけ有効なボタン
                return;
            }

            try {
                int position = mViewHolder.getBindingAdapterPosition();
                QRHistoryData data = getItem(position);

                // List.remove(Object) matches by equals; the listener is called only when an
                // element was removed, and then after it is already gone from the list.
                if( qrhistoryList.remove(data)) {
                    //削除が成功したときだけ
                    if (listener != null) {
                        listener.onDeleteBtnClick(position);
                    }
                }

                // notifyItemRemoved shifts later rows down by one, so a later click on the row
                // that was at 5 reports 4.
                notifyItemRemoved(position);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Row taps pass the entry itself; lock and delete taps pass the adapter position read at click
     * time.
     */
    public interface QRHistoryEventListener{
        void onItemClick(QRHistoryData item);
        void onLockBtnClick(int position);
        void onDeleteBtnClick(int position);
    }
}
