/*
 * Shows a list of BaseIconV4 scan records as RecyclerView rows and reports row taps and deletions
 * to an EanHistoryEventListener. isEditMode decides which click handler acts: outside edit mode
 * only row taps are passed on, and inside it only delete-button taps are. mReminderMode is fixed
 * at construction and, in edit mode, decides whether every row gets a delete button or only rows
 * without reminder data. Detaching from the RecyclerView drops both the list and the listener, so
 * no rows show until setList is called.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * リマインダーに特化した履歴表示用のAdapter
 */
public class EanHistoryAdapter extends RecyclerView.Adapter<EanHistoryAdapter.ViewHolder> {

    /**
     * Read only while edit mode is on, where true puts a delete button on every row regardless of
     * its reminder data.
     */
    private final boolean mReminderMode;

    // リストデータ
    private List<BaseIconV4> eanList;

    /**
     * 編集モード中フラグ
     */
    private boolean isEditMode = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        ImageView iconImage;
        TextView dateText;
        TextView captionText;
        TextView dataText;
        Button deleteButton;
        ImageView arrowImage;


        ViewHolder(View view) {
            super(view);
            dataArea = view.findViewById(R.id.data_area);
            iconImage = view.findViewById(R.id.icon);
            dateText = view.findViewById(R.id.date);
            captionText = view.findViewById(R.id.caption);
            dataText = view.findViewById(R.id.data);
            deleteButton = view.findViewById(R.id.delete_btn);
            arrowImage = view.findViewById(R.id.arrow);
        }
    }

    /**
     * Created once per holder in onCreateViewHolder; it reads the holder's position at click time,
     * so the item it finds follows the row even after removals shift positions.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        ItemClickListener(final ViewHolder vh) {
            mViewHolder = vh;
        }

        @Override
        public void onClick(View v) {

            if (isEditMode) {
                // 編集モード中はイベントなし
            } else {
                try {
                    // リスト参照時にエラーが発生するとアプリ落ちるので。
                    int idx = mViewHolder.getBindingAdapterPosition();
                    if (listener != null) {
                        // getItem returns null for a position past the end, and also for -1
                        // (RecyclerView.NO_POSITION) through its caught exception; that null is
                        // passed to onItemClick as it is.
                        listener.onItemClick(getItem(idx));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only in edit mode: it removes the item at the holder's position from eanList by
     * equality, tells the listener with the removed item, then notifies the RecyclerView so the
     * row animates out.
     */
    private class DeleteButtonClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        DeleteButtonClickListener(final ViewHolder vh) {
            mViewHolder = vh;
        }

        @Override
        public void onClick(View v) {

            if (isEditMode) {
            } else {
                // NOP
                return;
            }
            try {
                // リスト参照時にエラーが発生するとアプリ落ちるので。
                int idx = mViewHolder.getBindingAdapterPosition();
                BaseIconV4 list = getItem(idx);
                // When remove finds nothing, for example because getItem gave null for a stale
                // position, neither the listener nor notifyItemRemoved runs, so the list and the
                // view stay in step.
                if (eanList.remove(list)) {
                    if (listener != null) {
                        listener.onDeleteBtnClick(list);
                    }
                    notifyItemRemoved(idx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not final because onDetachedFromRecyclerView sets it to null; both click handlers check for
     * null before calling it.
     */
    private EanHistoryEventListener listener;

    public interface EanHistoryEventListener {
        void onItemClick(BaseIconV4 data);

        void onDeleteBtnClick(BaseIconV4 data);
    }

    /**
     * data is kept by reference, so removals made by the delete button also change the caller's
     * list.
     */
    public EanHistoryAdapter(final boolean reminderMode, List<BaseIconV4> data, EanHistoryEventListener listener) {
        mReminderMode = reminderMode;
        eanList = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_eanhistory_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

        // Listeners are attached once per holder rather than on every bind, and they look up the
        // position only when clicked.
        try {
            vh.dataArea.setOnClickListener(new ItemClickListener(vh));
            vh.deleteButton.setOnClickListener(new DeleteButtonClickListener(vh));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            BaseIconV4 data = getItem(position);
            // Rows with no data are hidden. dataArea is set back to VISIBLE below, since a
            // recycled holder may have been hidden before.
            if (data == null) {
                // データがない場合は非表示
                holder.dataArea.setVisibility(View.GONE);
                return;
            }
            holder.dataArea.setVisibility(View.VISIBLE);
            // In edit mode dataArea is made unclickable so row taps stop. Example: with
            // mReminderMode false, a record whose getRemindDay() is non-null shows the arrow and
            // no delete button; with mReminderMode true the same record shows the delete button.
            if (isEditMode) {
                // 編集モード時の処理
                holder.dataArea.setClickable(false);

                if (mReminderMode) {
                    // リマインダーモード時はずっと削除ボタンを表示
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.arrowImage.setVisibility(View.GONE);
                } else {
                    if (data.getRemindDay() != null || data.getReminderTitle() != null) {
                        // リマインダー設定のあるものは削除ボタンを出さない
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.arrowImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                        holder.arrowImage.setVisibility(View.GONE);
                    }
                }
            } else {
                // 編集モード以外時の処理
                holder.dataArea.setClickable(true);

                holder.deleteButton.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }

            // アイコン画像を表示
            holder.iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(data.imageType));

            // The caption is the reminder title even for records without a reminder; a null title
            // leaves the caption empty.
            String caption = data.getReminderTitle();

            // キャプションをセット
            holder.captionText.setText(caption);
            // スキャンデータをセット
            holder.dataText.setText(data.getSource().getRawData());
            // 日付をセット
            holder.dateText.setText(TimeUtil.getDateFromGMT(data.opTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, getItemCount returns 0 and getItem returns null until setList supplies a new
        // list.
        listener = null;
        eanList = null;
    }

    @Override
    public int getItemCount() {
        if (eanList != null) {
            return eanList.size();
        }
        return 0;
    }

    /**
     * Returns null instead of throwing when the list is null or idx is past the end; a negative
     * idx reaches get, and the exception it throws is caught and also becomes null.
     */
    public BaseIconV4 getItem(int idx) {
        try {
            if ((eanList != null) && (idx < eanList.size())) {
                return eanList.get(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setList(List<BaseIconV4> data) {
        try {
            eanList = data;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean mode) {
        isEditMode = mode;
        // All rows must rebind because edit mode changes the delete button, the arrow and
        // clickability on every visible row.
        notifyDataSetChanged();
    }
}
