/*
 * Shows saved memos as rows with text, last-updated time and a tag-coloured background, and
 * switches between browsing and edit modes. In normal mode each row shows an arrow and a tap
 * reports the row's position through onItemClick. In edit mode the arrow is replaced by a delete
 * button, which reports through onDeleteBtnClick, and row taps are ignored. Callers replace the
 * whole list with setList, replace one entry with setData, and toggle the mode with setEditMode.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.memopad.Memopad;

public class MemopadListAdapter extends RecyclerView.Adapter<MemopadListAdapter.ViewHolder> {

    private List<Memopad> memopadList;
    private MemopadEventListener listener;

    /**
     * Read by both bind and the click listeners at event time, so changing it needs a rebind
     * (setEditMode does this) to keep the visible buttons in step.
     */
    private boolean isEditMode = false;

    public MemopadListAdapter(List<Memopad> items, MemopadEventListener listener) {
        this.memopadList = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_memopad_list_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        try {
            // Listeners are attached once per holder and find the row through the holder when
            // tapped; the try keeps holder creation going if a view is missing from the layout.
            holder.dataArea.setOnClickListener(new ItemClickListener(holder));

            holder.deleteButton.setOnClickListener(new DeleteButtonClickListener(holder));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Memopad item = memopadList.get(position);

            // Delete button and arrow are mutually exclusive: edit mode shows the button and
            // removes the arrow, normal mode the reverse.
            if (isEditMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }

            // テキスト
            holder.captionText.setText(item.text);

            // 日付
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
            // updated is treated as epoch milliseconds and shown in the device locale, e.g.
            // "2024/03/05 14:07".
            holder.dateText.setText(simpleDateFormat.format(new Date(item.updated)));

            holder.dataArea.setBackgroundColor(item.getTagColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detach, clicks reach no listener and the adapter reports zero rows until setList
        // supplies a new list.
        listener = null;
        memopadList = null;
    }

    @Override
    public int getItemCount() {
        return (memopadList != null) ? memopadList.size() : 0;
    }

    public Memopad getItem(int pos) {
        // Like the other list lookups, only the upper bound and a cleared list are guarded.
        if (memopadList == null || pos >= memopadList.size()) return null;
        return memopadList.get(pos);
    }

    public void setList(List<Memopad> newList) {
        try {
            memopadList = newList;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the entry in the caller's list in place and redraws just that row. Any failure,
     * such as an index outside the list or a cleared list, is printed and ignored.
     */
    public void setData(int idx, Memopad newData) {
        try {
            memopadList.set(idx, newData);
            notifyItemChanged(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    /**
     * Rebinds every row, because each visible row's button/arrow visibility depends on this flag.
     */
    public void setEditMode(boolean enabled) {
        isEditMode = enabled;
        notifyDataSetChanged();
    }

    public interface MemopadEventListener {
        /**
         * Both callbacks receive the adapter position at tap time, which is
         * RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
         */
        @UiThread
        void onItemClick(int position);

        @UiThread
        void onDeleteBtnClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        TextView captionText;
        TextView dateText;
        Button deleteButton;
        ImageView arrowImage;

        ViewHolder(View v) {
            super(v);
            dataArea = (LinearLayout) v.findViewById(R.id.data_area);
            captionText = (TextView) v.findViewById(R.id.caption);
            dateText = (TextView) v.findViewById(R.id.date);
            deleteButton = (Button) v.findViewById(R.id.delete_btn);
            arrowImage = (ImageView) v.findViewById(R.id.arrow);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        // 項目クリック
        @Override
        public void onClick(View v) {
            // Row taps are ignored while editing, so only the delete button acts on a row in that
            // mode.
            if (!isEditMode) {
                try {
                    int position = mViewHolder.getBindingAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class DeleteButtonClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        DeleteButtonClickListener(ViewHolder holder) {
            mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // The button is hidden outside edit mode; this check also drops a tap that arrives
            // just after the mode was switched off.
            if (isEditMode) {
                try {
                    int position = mViewHolder.getBindingAdapterPosition();
                    if (listener != null) {
                        listener.onDeleteBtnClick(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
