/*
 * Shows scan history records as RecyclerView rows with an icon, a caption and a date, and reports
 * row taps and delete requests to a HistoryEventListener. Each icon is first set from the record's
 * image type, then replaced by a bitmap when ImageConnectCacheManagerV4 returns one. The cache
 * manager also receives the position, the record and the IConnectImageResponseV4 given at
 * construction. The delete button only reports an index, and the list shrinks through deleteData
 * or deleteDataAll. isEditMode switches rows between arrow and delete button and decides which
 * click handler acts.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.graphics.Bitmap;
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
import jp.teldera.app_barcodereader.connect.IConnectImageResponseV4;
import jp.teldera.app_barcodereader.connect.ImageConnect;
import jp.teldera.app_barcodereader.connect.ImageConnectCacheManagerV4;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

/**
 * 履歴一覧表示用のAdapter
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Passed along with every image request made while binding; the adapter never calls it itself.
     */
    private final IConnectImageResponseV4 response;

    // リストデータ
    private List<BaseIconV4> displayList;

    /**
     * 編集モード中フラグ
     */
    private boolean isEditMode = false;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        ImageView iconImage;
        TextView captionText;
        TextView dateText;
        Button deleteButton;
        ImageView arrowImage;

        ViewHolder(View view) {
            super(view);
            dataArea = view.findViewById(R.id.data_area);
            iconImage = view.findViewById(R.id.icon);
            captionText = view.findViewById(R.id.caption);
            dateText = view.findViewById(R.id.date);
            deleteButton = view.findViewById(R.id.delete_btn);
            arrowImage = view.findViewById(R.id.arrow);
        }

        public void setIconImageBitmap(Bitmap bitmap) {
            iconImage.setImageBitmap(bitmap);
        }
    }

    /**
     * dataArea stays clickable in edit mode here; this handler ignores the click instead.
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
                        // A position past the end, or -1 through getItem's caught exception, makes
                        // getItem return null, and that null is passed on unchanged.
                        listener.onItemClick(getItem(idx));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Acts only in edit mode and does not change displayList; it passes the holder's current
     * position, which is -1 (RecyclerView.NO_POSITION) if the holder is no longer bound.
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
                if (listener != null) {
                    listener.onDeleteBtnClick(idx);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private HistoryEventListener listener;

    public interface HistoryEventListener {
        void onItemClick(BaseIconV4 data);

        void onDeleteBtnClick(int idx);
    }

    /**
     * data is kept by reference, so deleteData and deleteDataAll change the caller's list as well.
     */
    public HistoryAdapter(List<BaseIconV4> data, IConnectImageResponseV4 response, HistoryEventListener listener) {
        displayList = data;
        this.response = response;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_history_list_item, parent, false);
        ViewHolder vh = new ViewHolder(view);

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
            // Reads displayList directly rather than through getItem, so a null list or a bad
            // position throws, and the catch leaves the holder unchanged.
            BaseIconV4 data = displayList.get(position);
            if (null == data) {
                // Hidden rows are set back to VISIBLE below when a recycled holder is bound
                // to real data.
                holder.dataArea.setVisibility(View.GONE);
                return;
            }
            holder.dataArea.setVisibility(View.VISIBLE);
            String iconType = data.getType();
            if (isEditMode) {
                // 編集モード時の処理
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.GONE);
            } else {
                // 編集モード以外時の処理
                holder.deleteButton.setVisibility(View.GONE);
                holder.arrowImage.setVisibility(View.VISIBLE);
            }
            // アイコン画像を表示
            holder.iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(data.imageType));
            String url;
            // The default icon was set just above, so a row whose cache lookup returns null shows
            // it rather than a bitmap left over from an earlier bind.
            if (data.hasIconitId()) {
                LogUtil.out("アイコン画像取得");
                ImageConnect imageConnect = data.getConnect();

                // The record's iconitId is copied onto its ImageConnect before the lookup so that
                // the request carries it.
                imageConnect.iconitId = data.iconitId;
                Bitmap bitImage = ImageConnectCacheManagerV4.getInstance().addByIconImageRequest(
                        imageConnect, position, data, response);
                if (null != bitImage) {
                    holder.iconImage.setImageBitmap(bitImage);
                }
            } else {
                // A record with neither an iconit id nor an icon URL keeps the default icon.
                if (data.hasIconURL()) {
                    url = data.getIconURL();
                    LogUtil.out("リクエストを投げたい: " + url);
                    Bitmap bitImage = ImageConnectCacheManagerV4.getInstance().addByOutsideImageRequest(
                            url, data.getUUID(), position, data, response);
                    if (null != bitImage) {
                        holder.iconImage.setImageBitmap(bitImage);
                    }
                }
            }

            // キャプションをセット
            String caption;
            // Example: a "PlainUrl" record whose decode-result title is "" falls back to the raw
            // scan data; other types use getIconTitle with the same fallback for null or empty
            // titles.
            if ("PlainUrl".equals(iconType)) {
                caption = data.getIconTitleForIconDetailDecodeResult();
            } else if ("PlainAddress".equals(iconType)) {
                caption = data.getIconTitleForIconDetailDecodeResult();
            } else {
                caption = data.getIconTitle();
            }
            if ((null == caption) || "".equals(caption)) {
                caption = data.getSource().getRawData();
            }
            holder.captionText.setText(caption);
            // 日付をセット
            holder.dateText.setText(TimeUtil.getDateFromGMT(data.opTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        listener = null;
        // After this, getItemCount returns 0 and clicks reach no listener until setList and a new
        // adapter listener are in place.
        displayList = null;
    }

    @Override
    public int getItemCount() {
        if (displayList != null) {
            return displayList.size();
        }
        return 0;
    }

    public BaseIconV4 getItem(int idx) {
        try {
            // A negative idx passes this check and throws inside get; the catch turns that into
            // null.
            if ((displayList != null) && (idx < displayList.size())) {
                return displayList.get(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the entry at idx and animates its row out; an index outside the list throws and is
     * caught, so neither the list nor the view changes.
     */
    public void deleteData(int idx) {
        try {
            displayList.remove(idx);
            notifyItemRemoved(idx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also leaves edit mode, and notifyDataSetChanged then rebinds against the now empty list.
     */
    public void deleteDataAll() {
        try {
            displayList.clear();
            isEditMode = false;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setList(List<BaseIconV4> data) {
        try {
            displayList = data;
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
        // Every visible row must rebind because edit mode swaps the arrow and the delete button on
        // each one.
        notifyDataSetChanged();
    }
}
