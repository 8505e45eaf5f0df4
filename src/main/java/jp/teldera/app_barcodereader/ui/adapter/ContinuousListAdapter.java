/*
 * Shows a caller-supplied list of BaseIconV4 entries as RecyclerView rows, each with a default
 * icon for the entry's image type and a caption. Taps on a row's data area are reported to the
 * listener along with the tapped entry. The adapter holds the list it was given rather than a
 * copy, so what each bind shows is whatever that list holds at the moment. Null entries are
 * allowed; they take a row slot whose content is hidden. The caption is a decode-result title for
 * plain URL and plain address types and the ordinary icon title for any other type. When that
 * title is null or empty, the raw source data is shown instead.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.IconUtil;

public class ContinuousListAdapter extends RecyclerView.Adapter<ContinuousListAdapter.ViewHolder> {
    private final List<BaseIconV4> displayList;
    @NonNull
    private final ContinuousListEventListener listener;

    public ContinuousListAdapter(List<BaseIconV4> displayList , @NonNull ContinuousListEventListener listener) {
        this.displayList = displayList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_continuous_list_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        try {
            // Only the data area is clickable. A row bound to a null entry has that area GONE, so
            // it cannot be tapped.
            holder.dataArea.setOnClickListener(new ItemClickListener(holder));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try {
            BaseIconV4 iconInfo = displayList.get(position);
            // A null entry hides the data area but the row keeps its slot; any other entry shows
            // the area again, since a recycled holder may have been hidden before.
            if (iconInfo == null) {
                viewHolder.dataArea.setVisibility(View.GONE);
                return;
            }
            viewHolder.dataArea.setVisibility(View.VISIBLE);

            String iconType = iconInfo.getType();
            // アイコン設定
            viewHolder.iconImage.setImageResource(IconUtil.getDefaultIconFromImageType(iconInfo.imageType));

            String caption;
            // "PlainUrl" and "PlainAddress" take the same title method. Any other type string,
            // including null, goes to getIconTitle, because the literal-first equals is simply
            // false for null.
            if("PlainUrl".equals(iconType)) {
                caption = iconInfo.getIconTitleForIconDetailDecodeResult();
            }else if("PlainAddress".equals(iconType)) {
                caption = iconInfo.getIconTitleForIconDetailDecodeResult();
            }else{
                caption = iconInfo.getIconTitle();
            }
            // Example: an entry whose chosen title is "" shows getSource().getRawData() instead,
            // so the row is never left with a blank caption while raw data exists.
            if(caption == null || "".equals(caption)){
                caption = iconInfo.getSource().getRawData();
            }
            viewHolder.captionText.setText(caption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return displayList != null ? displayList.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout dataArea;
        ImageView iconImage;
        TextView captionText;

        ViewHolder(View view) {
            super(view);
            dataArea = view.findViewById(R.id.data_area);
            iconImage = view.findViewById(R.id.icon);
            captionText = view.findViewById(R.id.caption);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            try {
                // The position is read at tap time, so it reflects the holder's current binding,
                // not the one it had when the listener was attached.
                int position = mViewHolder.getBindingAdapterPosition();
                if (listener != null) {
                    // The listener can receive null in three cases: for a null entry, for a
                    // position past the end, and for -1 (no position), whose index exception
                    // getItem catches.
                    listener.onItemClick(getItem(position));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ContinuousListEventListener {
        void onItemClick(BaseIconV4 baseIcon);
    }

    /**
     * Returns null for a null list or any out-of-range position. A negative position passes the
     * size check, reaches get, and its exception is caught, so it also yields null.
     */
    public BaseIconV4 getItem(int position) {
        try {
            if (displayList != null && position < displayList.size()) {
                return displayList.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
