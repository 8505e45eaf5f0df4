/*
 * Shows the home menu as a RecyclerView grid or list whose cell layout is chosen per item from the
 * item's layout type. getItemViewType reads the type, onCreateViewHolder maps it to a layout, and
 * onBindViewHolder fills only the views that layout actually contains. Each item shows either a
 * numeric badge or a "new" mark, never both. setNewmark and setBadge change one item in place and
 * keep that rule. Taps are turned back into the item's menu id and passed to
 * HomeMenuEventListener; detaching from the RecyclerView drops the list and the listener.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Locale;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.home.HomeMenuItem;

public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder> {

    /**
     * Cleared in onDetachedFromRecyclerView, so click callbacks after detach are ignored.
     */
    private HomeMenuEventListener listener;
    private List<HomeMenuItem> menuList;

    public HomeMenuAdapter(List<HomeMenuItem> items, HomeMenuEventListener listener) {
        this.menuList = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position or a cleared list falls back to the default view type instead
        // of throwing.
        if (menuList == null || position < 0 || position >= menuList.size()) {
            return super.getItemViewType(position);
        }
        HomeMenuItem item = menuList.get(position);
        return item.getLayoutType();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutType;
        // Any view type other than the three named ones, including the default returned for
        // out-of-range positions, gets the plain view_cell_home layout.
        switch (viewType) {
            case HomeMenuItem.LAYOUT_TYPE_IMAGE:
                layoutType = R.layout.view_cell_home_image;
                break;
            case HomeMenuItem.LAYOUT_TYPE_PICKUP:
                layoutType = R.layout.view_cell_home_pickup;
                break;
            case HomeMenuItem.LAYOUT_TYPE_OFTEN:
                layoutType = R.layout.view_cell_home_often;
                break;
            default:
                layoutType = R.layout.view_cell_home;
                break;
        }
        View convertView = LayoutInflater.from(parent.getContext()).inflate(layoutType, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // The click target is attached once per holder, not on every bind; the listener reads the
        // holder's current position when tapped, so recycled holders report the right item.
        if (holder.rootArea != null) {
            holder.rootArea.setOnClickListener(new ItemClickListener(holder));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each layout holds only some of the views, so every holder field is null-checked before
        // use.
        try {
            HomeMenuItem item = getItem(position);
            // アイコン
            if (holder.iconImage != null) {
                int imgId = item.getImageId();
                // アイコン画像
                if (imgId > 0) {
                    holder.iconImage.setVisibility(View.VISIBLE);
                    holder.iconImage.setImageResource(imgId);
                    // Stays 0, a fully transparent filter colour, when the item has no colour
                    // resource or the lookup throws.
                    int color = 0;
                    try {
                        int colorId = item.getImageColor();
                        if (colorId > 0) {
                            color = holder.iconImage.getResources().getColor(colorId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.iconImage.setColorFilter(color);
                } else {
                    holder.iconImage.setVisibility(View.INVISIBLE);
                }
            }
            // テキスト
            if (holder.captionText != null) {
                int textId = item.getTextId();
                if (textId > 0) {
                    holder.captionText.setVisibility(View.VISIBLE);
                    holder.captionText.setText(textId);
                } else {
                    holder.captionText.setVisibility(View.INVISIBLE);
                }
            }
            // new / badge
            int badge = item.getBadge();
            boolean isNew = item.isNew();
            if (badge > 0 && holder.badgeText != null) {
                holder.badgeText.setVisibility(View.VISIBLE);
                holder.badgeText.setText(String.format(Locale.getDefault(), "%d", badge));
                if (holder.newImage != null) holder.newImage.setVisibility(View.GONE);
            } else if (isNew && holder.newImage != null) {
                holder.newImage.setVisibility(View.VISIBLE);
                if (holder.badgeText != null) holder.badgeText.setVisibility(View.GONE);
            } else {
                if (holder.badgeText != null) holder.badgeText.setVisibility(View.GONE);
                if (holder.newImage != null) holder.newImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Dropping both references releases the caller's objects; getItemCount then reports 0.
        listener = null;
        menuList = null;

    }

    @Override
    public int getItemCount() {
        return (menuList != null) ? menuList.size() : 0;
    }

    /**
     * Returns null for a negative index such as RecyclerView.NO_POSITION, so callers can skip a
     * holder that is no longer bound.
     */
    public HomeMenuItem getItem(int pos) {
        if (menuList == null || pos < 0 || pos >= menuList.size()) return null;
        return menuList.get(pos);
    }

    public void setList(List<HomeMenuItem> newList) {
        try {
            menuList = newList;
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first item whose menu id matches is updated and redrawn. Setting the new mark also
     * resets the badge to 0, so the two indicators never compete.
     */
    public void setNewmark(@Nullable String menuId, boolean hasNew) {
        try {
            if (menuId == null || menuList == null) return;
            for (int i = 0; i < menuList.size(); i += 1) {
                HomeMenuItem item = menuList.get(i);
                if (item != null && menuId.equals(item.getMenuId())) {
                    item.setNew(hasNew);
                    if (hasNew) {
                        item.setBadge(0);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of setNewmark: a positive count clears the item's new flag. A count of 0 or less
     * keeps the flag, so an item can fall back to showing its new mark.
     */
    public void setBadge(@Nullable String menuId, int badgeCount) {
        try {
            if (menuId == null || menuList == null) return;
            for (int i = 0; i < menuList.size(); i += 1) {
                HomeMenuItem item = menuList.get(i);
                if (item != null && menuId.equals(item.getMenuId())) {
                    item.setBadge(badgeCount);
                    if (badgeCount > 0) {
                        item.setNew(false);
                    }
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface HomeMenuEventListener {
        void onItemClick(@Nullable String menuId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup rootArea;
        ImageView iconImage;
        TextView captionText;
        ImageView newImage;
        TextView badgeText;

        ViewHolder(View v) {
            super(v);
            // Any id missing from the inflated layout leaves its field null; onBindViewHolder and
            // onCreateViewHolder skip those views.
            rootArea = (ViewGroup) v.findViewById(R.id.root);
            iconImage = (ImageView) v.findViewById(R.id.image);
            captionText = (TextView) v.findViewById(R.id.text);
            newImage = (ImageView) v.findViewById(R.id.new_mark);
            badgeText = (TextView) v.findViewById(R.id.badge_mark);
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
            // Looked up at tap time. If the holder is unbound, this is NO_POSITION, getItem
            // returns null and no callback is made.
            int position = mViewHolder.getBindingAdapterPosition();
            HomeMenuItem item = getItem(position);
            if (item != null && listener != null) {
                listener.onItemClick(item.getMenuId());
            }
        }
    }

}
