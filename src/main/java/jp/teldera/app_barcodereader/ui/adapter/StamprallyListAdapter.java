/*
 * Shows a fixed grid of stamp images whose count comes from StamprallyManager.getMaxCount(), not
 * from the list size. Each bound position picks a drawable level: positions covered by the date
 * list get level 0, the rest get position + 1. clear() and detaching both drop the list contents,
 * so later binds fall back to the per-position levels.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;

public class StamprallyListAdapter extends RecyclerView.Adapter<StamprallyListAdapter.ViewHolder> {

    /**
     * Only its size is read; null is accepted and treated like an empty list.
     */
    private List<String> dateList;
    public static final int COLUMNS = 5;

    public StamprallyListAdapter(List<String> dateList) {
        this.dateList = dateList;
    }

    @Override
    public StamprallyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_stamprally_list_item, parent, false);
        return new StamprallyListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StamprallyListAdapter.ViewHolder holder, final int position) {
        try {
            // Example: with three dates and a max count of 10, positions 0 to 2 get level 0 and
            // position 5 gets level 6.
            if (dateList == null || position >= dateList.size()) {
                //未取得の場所のスタンプは、未取得スタンプになる
                //（levelは１はじまり）
                holder.stampImage.setImageLevel(position + 1);
                return;
            }

            holder.stampImage.setImageLevel(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After this, any rebind treats every position as uncollected until a new list is set
        // through clear().
        dateList = null;
    }



    @Override
    public int getItemCount() {
        return StamprallyManager.getMaxCount();
    }

    /**
     * すべてクリアする
     */
    public void clear() {
        this.dateList = new ArrayList();
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stampImage;

        ViewHolder(View v) {
            super(v);
            stampImage = (ImageView) v.findViewById(R.id.image);
        }
    }
}
