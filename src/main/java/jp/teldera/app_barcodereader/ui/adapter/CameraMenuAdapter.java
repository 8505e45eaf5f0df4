/*
 * Builds a fixed list of camera menu entries once, in the constructor, and shows each entry as an
 * icon with a caption in a RecyclerView. Which entries appear, and in what order, depends on the
 * device language and on the fortune setting read at construction time. A later change to that
 * setting shows only in a newly built adapter. A tap on a row's root area maps the holder's
 * current position back to its entry and passes the entry's caption string id to the listener,
 * which uses it to tell the menus apart. The listener is cleared when the adapter is detached, so
 * later taps do nothing.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.camera.CameraMenuItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class CameraMenuAdapter extends RecyclerView.Adapter<CameraMenuAdapter.ViewHolder> {

    private final ArrayList<CameraMenuItem> menuList;
    /**
     * Not final, because onDetachedFromRecyclerView sets it to null and the click handler checks
     * for that.
     */
    private CameraMenuEventListener listener;

    public CameraMenuAdapter(CameraMenuEventListener listener) {
        this.listener = listener;

        menuList = new ArrayList<>();
        // Japanese-language devices get four or five entries, with fortune first when it is
        // enabled. Other devices get only album, followed by fortune when it is enabled, so one or
        // two entries.
        if(LogicUtil.isJapaneseLang()){
            if(SettingsV4.getInstance().getFortuneShow()) {
                menuList.add(new CameraMenuItem(R.string.camera_menu_fortune, R.mipmap.camera_menu_fortune));
            }
            menuList.add(new CameraMenuItem(R.string.camera_menu_album, R.mipmap.camera_menu_album));
            menuList.add(new CameraMenuItem(R.string.camera_menu_ocr, R.mipmap.camera_menu_ocr));
            menuList.add(new CameraMenuItem(R.string.camera_menu_loupe, R.mipmap.camera_menu_loupe));
            menuList.add(new CameraMenuItem(R.string.camera_menu_ean128, R.mipmap.camera_menu_ean));
        }else{
            menuList.add(new CameraMenuItem(R.string.camera_menu_album, R.mipmap.camera_menu_album));
            if(SettingsV4.getInstance().getFortuneShow()) {
                menuList.add(new CameraMenuItem(R.string.camera_menu_fortune, R.mipmap.camera_menu_fortune));
            }
        }
    }

    @NonNull
    @Override
    public CameraMenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_camera_menu_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        try {
            // The listener is attached once per holder, not on each bind. It looks up the position
            // only when clicked, so a rebound holder needs no new listener.
            holder.rootArea.setOnClickListener(new ItemClickListener(holder));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CameraMenuAdapter.ViewHolder viewHolder, int position) {
        try {
            CameraMenuItem menuItem = menuList.get(position);
            // Both ids come from the entry; the caption id is also the value reported on click.
            viewHolder.captionText.setText(menuItem.getTextId());
            viewHolder.iconImage.setImageResource(menuItem.getImageId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // callback解除
        this.listener = null;
    }

    @Override
    public int getItemCount() {
        try {
            return menuList.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The receiver identifies the chosen menu by its caption string resource id, for example
     * R.string.camera_menu_album for the album entry.
     */
    public interface CameraMenuEventListener {
        void onItemClick(@StringRes int resId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootArea;
        ImageView iconImage;
        TextView captionText;

        ViewHolder(View view) {
            super(view);
            rootArea = view.findViewById(R.id.root);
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
                // For a holder with no current position this is -1; menuList.get then throws, the
                // catch below absorbs it, and the tap has no effect.
                int position = mViewHolder.getBindingAdapterPosition();
                if (listener != null) {
                    CameraMenuItem menuItem = menuList.get(position);
                    listener.onItemClick(menuItem.getTextId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
