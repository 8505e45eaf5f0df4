/*
 * Shows a fixed grid of six daily missions and marks the ones already done. A mission's position
 * indexes the IMAGES, CAPTIONS and COLORS arrays and matches the STAMPRALLY_MISSION_* constants.
 * isClear maps the same position to a completion date stored in SettingsV4 and counts the mission
 * cleared when that date equals the current key. setDateKey supplies the key and redraws; until it
 * is called, every tile is shown unmarked on the disabled color and clicks are ignored. Clicks on
 * missions not yet cleared go to the listener with their position.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class StamprallyMissionListAdapter extends RecyclerView.Adapter<StamprallyMissionListAdapter.ViewHolder> {

    // スタンプラリーミッション用アイテムクリック通知インターフェース
    public interface StamprallyMissionEventListener {
        void onItemClick(int position);
    }

    private final StamprallyMissionEventListener listener;

    // スタンプ画像リスト
    private static final int[] IMAGES = {
            R.mipmap.stamprallymission_camera,
            R.mipmap.stamprallymission_camera,
            R.mipmap.stamprallymission_ow,
            R.mipmap.stamprallymission_trend,
            R.mipmap.stamprallymission_videoreward,
            R.mipmap.stamprallymission_enquete
    };

    // 文字列キャプションリスト
    private static final int[] CAPTIONS = {
            R.string.stamprallymission_camera,
            R.string.stamprallymission_camera2,
            R.string.stamprallymission_ow,
            R.string.stamprallymission_trend,
            R.string.stamprallymission_videoreward,
            R.string.stamprallymission_enquete
    };

    // カラータイル
    private static final int[] COLORS = {
            R.color.stamprallymission_camera,
            R.color.stamprallymission_camera,
            R.color.stamprallymission_ow,
            R.color.stamprallymission_trend,
            R.color.stamprallymission_videoreward,
            R.color.stamprallymission_enquete,
    };

    // 現在の日付キー（例：20230714）
    private String dateKey;

    // スタンプ種類
    public static final int STAMPRALLY_MISSION_CAMERA = 0;
    public static final int STAMPRALLY_MISSION_CAMERA2 = 1;
    public static final int STAMPRALLY_MISSION_OW = 2;
    public static final int STAMPRALLY_MISSION_TREND = 3;
    public static final int STAMPRALLY_MISSION_VIDEOREWARD = 4;
    public static final int STAMPRALLY_MISSION_ENQUETE = 5;

    // 列数
    public static final int COLUMNS = 3;

    /**
     * Static, and reads only SettingsV4, so it works without an adapter instance. A null key makes
     * every isClear call false, so the result is then false.
     */
    public static boolean isComplete(String dateKey) {
        // すべてのスタンプに対して挑戦済みか判定
        for (int i = 0; i < CAPTIONS.length; i++) {
            if (!StamprallyMissionListAdapter.isClear(dateKey, i)) {
                // ひとつでも未チェックなら false
                return false;
            }
        }

        return true;
    }

    /**
     * Only exact string equality is tested, so a stored date and the key must be formatted alike:
     * if the stored camera date is the same string as the key, position 0 is cleared, and one from
     * another day is not. A position outside 0–5 leaves now null, which a non-null key can never
     * equal, so such a position is never cleared.
     */
    public static boolean isClear(String dateKey, int position) {
        // 達成日付
        String now = null;

        // 種類によって対応する変数を参照する
        switch (position) {
            case 0:
                // カメラ撮影
                now = SettingsV4.getInstance().getStamprallyMissionCameraDate();
                break;
            case 1:
                // 占い
                now = SettingsV4.getInstance().getStamprallyMissionFortuneDate();
                break;
            case 2:
                // RPG
                now = SettingsV4.getInstance().getStamprallyMissionRpgDate();
                break;
            case 3:
                // トレンド
                now = SettingsV4.getInstance().getStamprallyMissionTrendDate();
                break;
            case 4:
                // 動画リワード
                now = SettingsV4.getInstance().getStamprallyMissionVideoRewardDate();
                break;
            case 5:
                // アンケート
                now = SettingsV4.getInstance().getStamprallyMissionEnqueteDate();
                break;
        }

        return (dateKey != null) && dateKey.equals(now);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ViewGroup rootArea;
        TextView caption;
        ImageView iconImage;
        ImageView clearImage;
        ProgressBar progressBar;

        ViewHolder(View itemView) {
            super(itemView);

            rootArea = itemView.findViewById(R.id.root);
            caption = itemView.findViewById(R.id.text);
            iconImage = itemView.findViewById(R.id.image);
            clearImage = itemView.findViewById(R.id.clear);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * The position is read when the click happens, not captured at bind time, so it stays correct
     * after the holder is rebound to another item.
     */
    private class ItemClickListener implements View.OnClickListener {

        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            final int position = mViewHolder.getBindingAdapterPosition();
            if (dateKey == null) {
                // 現在の日時が取得できていない場合はスルー
                return;
            }

            // A mission that is already cleared for the current key can't be started again by
            // tapping it.
            if (isClear(dateKey, position)) {
                // 達成済み
                return;
            }

            if (listener != null) {
                // 通知先あり、通知を実行
                listener.onItemClick(position);
            }
        }
    }

    public StamprallyMissionListAdapter(final StamprallyMissionEventListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_stamprallymission_list_item,
                        parent,
                        false);

        ViewHolder holder = new ViewHolder(view);
        if (holder.rootArea != null) {
            // The listener is attached once per holder, not on every bind. If the layout has no
            // root view, the tile gets no click handling at all.
            holder.rootArea.setOnClickListener(new ItemClickListener(holder));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // A position beyond the arrays throws here; the exception is caught below and only
            // logged, so the holder keeps whatever it showed before.
            holder.caption.setText(CAPTIONS[position]);
            holder.iconImage.setImageResource(IMAGES[position]);

            if (dateKey == null) {
                // 現在の日時が取得できていない場合はすべて挑戦する前の表示にする
                holder.clearImage.setVisibility(View.GONE);
                holder.caption.setBackgroundResource(R.color.stamprallymission_disable);
                holder.progressBar.setVisibility(View.GONE);
            } else if (isClear(dateKey, position)) {
                holder.clearImage.setVisibility(View.VISIBLE);
                holder.caption.setBackgroundResource(R.color.stamprallymission_disable);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.clearImage.setVisibility(View.GONE);
                // The video-reward tile shows as disabled with a spinner while IronSource reports
                // no rewarded video ready. It only turns active on a later rebind, such as the
                // redraw in setDateKey. Its click is still passed on, since onClick does not check
                // ad availability.
                if ((position == STAMPRALLY_MISSION_VIDEOREWARD) && (!IronSource.isRewardedVideoAvailable())) {
                    holder.caption.setBackgroundResource(R.color.stamprallymission_disable);
                    holder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    holder.caption.setBackgroundResource(COLORS[position]);
                    holder.progressBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return CAPTIONS.length;
    }

    // 現在の日付
    public void setDateKey(String nowKey) {
        this.dateKey = nowKey;
        // Every tile is redrawn because each tile's cleared state depends on the key.
        notifyDataSetChanged();
    }
}
