/*
 * Builds the grid of stamp slots for the sheet. The constructor lays out the numbers 1 to
 * getMaxCount with 0 entries as blank spacers. Binding shows a numbered slot as earned when its
 * number is at most the current count. add and clear change only the count and redraw, so the slot
 * list stays as built until a detach sets it to null; after that, getItemCount and getItemValue
 * return 0.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.rakuten.RakutenRpgManager;

public class RakutenRpgListAdapter extends RecyclerView.Adapter<RakutenRpgListAdapter.ViewHolder> {

    // 列数・周期
    public static final int COLUMNS = 5;
    public static final int CYCLES = 9;

    private ArrayList<Integer> mStampList;

    private int mCount;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView stampImage;

        ViewHolder(View view) {
            super(view);
            stampImage = (ImageView) view.findViewById(R.id.image);
        }
    }

    /**
     * コンストラクタ
     *
     * @param count スタンプゲット数
     */
    public RakutenRpgListAdapter(int count) {
        mCount = count;

        // 表示スタンプリスト初期化
        mStampList = new ArrayList<>();

        for (int i = 1; i <= RakutenRpgManager.getMaxCount(); i++) {
            mStampList.add(i);

            // 各周期の5個目と9個目の後に空のスタンプを挿入
            if ((i % CYCLES == 0) || (i % CYCLES == COLUMNS)) {
                mStampList.add(0);
            }
        }
    }

    @Override
    public RakutenRpgListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_raktenrpg_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RakutenRpgListAdapter.ViewHolder holder, int position) {
        try {
            int value = getItemValue(position);

            if (value == 0) {
                // 0の場合は空表示
                holder.stampImage.setVisibility(View.GONE);
            } else if (value <= mCount) {
                // スタンプ数が合致
                holder.stampImage.setVisibility(View.VISIBLE);
                holder.stampImage.setImageResource(R.drawable.stamp_rpg_on);
                holder.stampImage.setImageLevel(value);
            } else {
                // スタンプ数が合致しない
                holder.stampImage.setVisibility(View.VISIBLE);
                holder.stampImage.setImageResource(R.drawable.stamp_rpg);
                holder.stampImage.setImageLevel(value);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // From here on both getItemCount and getItemValue fall back to 0, so reattaching this same
        // adapter shows an empty grid.
        mStampList = null;
    }

    @Override
    public int getItemCount() {
        try {
            if (mStampList != null) {
                return mStampList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 指定位置のスタンプ番号（0は空）
     *
     * @param position
     */
    public int getItemValue(int position) {
        try {
            if (mStampList != null) {
                // A position outside the list throws inside the try and yields 0, which binds as a
                // blank slot.
                return mStampList.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only the displayed count changes here, with no upper bound and no read of the manager. Every
     * item is redrawn because any slot's earned state may flip.
     */
    public void add() {
        mCount++;
        notifyDataSetChanged();
    }

    public void clear() {
        mCount = 0;
        notifyDataSetChanged();
    }
}
