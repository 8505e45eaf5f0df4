/*
 * Renders a settings list of SettingsItem rows in two layouts, check rows and arrow rows, chosen
 * per position by getItemViewType. Each row gets a background built at bind time whose rounded
 * corners depend on its place in the list, so the rows together read as one rounded block with
 * separators between them. Taps go through ItemClickListener, which flips the check state of check
 * rows before passing the item id and state to SettingsEventListener. setText and setChecked let
 * the caller change one item by id and rebind only that row.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    /**
     * Caller's list held by reference; setText, setChecked and clicks change its items in place.
     */
    private final List<SettingsItem> list;

    private final SettingsEventListener listener;

    @Override
    public int getItemViewType(int position) {

        SettingsItem item = getItem(position);

        // A missing item falls back to the link layout type.
        return item != null ? item.getLayoutType() : SettingsItem.LAYOUT_TYPE_LINK;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than LAYOUT_TYPE_CHECK inflates the arrows layout.
        int layoutId = (viewType == SettingsItem.LAYOUT_TYPE_CHECK) ? R.layout.view_settings_list_item_check :
                R.layout.view_settings_list_item_arrows;

        final View layout = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        final ViewHolder viewHolder = new ViewHolder(layout);
        // Clicks are attached to root; without a view of that id the row gets no click listener.
        if(viewHolder.root != null) {
            viewHolder.root.setOnClickListener(new ItemClickListener(viewHolder));
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        try {
            final SettingsItem item = getItem(position);
            if (item == null) {
                return;
            }

            //画像IDがない場合は非表示にする
            if (item.getImageId() > 0) {
                viewHolder.image.setVisibility(View.VISIBLE);
                viewHolder.image.setImageResource(item.getImageId());
            }
            else {
                viewHolder.image.setVisibility(View.GONE);
            }

            viewHolder.caption.setText(item.getTextId());

            // The new mark shows only for link rows whose item reports isNew, so check rows always
            // hide it; the null check covers layouts without a new_mark view.
            if(viewHolder.newMark != null) {
                final boolean isNew = (item.getLayoutType() == SettingsItem.LAYOUT_TYPE_LINK) ?
                        item.isNew() : false;
                viewHolder.newMark.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }

            // The check image is set from isChecked on every bind, which is how changes from
            // setChecked and from clicks become visible.
            if (item.getLayoutType() == SettingsItem.LAYOUT_TYPE_CHECK) {
                viewHolder.checked.setImageResource(item.isChecked() ?
                        R.mipmap.check_hvr : R.mipmap.check_nml);
            }

            final Resources resources = viewHolder.root.getResources();
            final Resources.Theme theme = viewHolder.root.getContext().getTheme();
            // The dimension is resolved to whole pixels, then used as a float radius.
            final float cornerRadius = resources.getDimensionPixelSize(R.dimen.settings_corner);

            // A new drawable per bind, since each row needs its own corner pattern.
            final GradientDrawable background = new GradientDrawable();
            background.setColor(resources.getColorStateList(R.color.list_item_back, theme));

            // Radii arrays go top-left, top-right, bottom-right, bottom-left, two values each, so
            // the first row rounds only its top and the last only its bottom, while middle rows
            // stay square. With 3 items, position 0 is rounded on top, 1 is square, and 2 is
            // rounded at the bottom with no separator. A single item is checked first so it gets
            // all four corners and no separator.
            final int count = getItemCount();
            boolean isSeparatorEnabled = true;
            //先に単要素チェックを行う
            if (count == 1) {
                //単要素
                background.setCornerRadius(cornerRadius);
                isSeparatorEnabled = false;
            }
            else if (position == 0) {
                //先頭項目編
                background.setCornerRadii(new float[]{
                        cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0
                });
            } else if (position >= count - 1) {
                //最終項目編
                background.setCornerRadii(new float[]{
                        0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius
                });
                isSeparatorEnabled = false;
            }

            viewHolder.root.setBackground(background);

            viewHolder.separator.setVisibility(isSeparatorEnabled ? View.VISIBLE : View.GONE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

    public SettingsItem getItem(final int position) {
        return (list != null && position >= 0 && position < list.size()) ? list.get(position) : null;
    }

    public SettingsAdapter(List<SettingsItem> list, SettingsEventListener listener) {
        this.list = list;
        this.listener = listener;
    }

    public void setText(final int itemId, final int textId) {
        if(list == null) {
            return;
        }
        // Finds the first item with itemId; unchanged text ends the search without a rebind, a
        // change rebinds only that position, and no match does nothing.
        for(int i = 0; i < list.size(); i++) {
            final SettingsItem item = list.get(i);
            if(item.getItemId() != itemId) {
                continue;
            }
            if(item.getTextId() == textId) {
                break;
            }
            item.setTextId(textId);
            notifyItemChanged(i);
            break;
        }
    }

    public void setChecked(final int itemId, final boolean isChecked) {
        if(list == null) {
            return;
        }
        // Same search as setText: only the first match counts, and notifyItemChanged runs only
        // when the state differs.
        for(int i = 0; i < list.size(); i++) {
            final SettingsItem item = list.get(i);
            if(item.getItemId() != itemId) {
                continue;
            }
            if(item.isChecked() == isChecked) {
                break;
            }
            item.setChecked(isChecked);
            notifyItemChanged(i);
            break;
        }

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup root;
        ImageView image;
        TextView caption;
        ImageView checked;
        ImageView newMark;
        View separator;

        ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            image =  itemView.findViewById(R.id.image);
            caption = itemView.findViewById(R.id.caption);
            checked = itemView.findViewById(R.id.checked);
            newMark = itemView.findViewById(R.id.new_mark);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    private class ItemClickListener implements View.OnClickListener{

        private final ViewHolder mViewHolder;

        ItemClickListener(ViewHolder viewHolder){
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time; NO_POSITION gives a null item and the click is
            // ignored.
            final int position = mViewHolder.getBindingAdapterPosition();
            final SettingsItem item = getItem(position);
            if (item == null) {
                return;
            }
            final boolean isChecked;
            // With no listener the click does nothing, not even the check toggle.
            if(listener != null) {
                if (item.getLayoutType() == SettingsItem.LAYOUT_TYPE_CHECK) {
                    // Check rows flip and rebind before the callback, so the listener gets the new
                    // state; link rows always report false.
                    isChecked = !item.isChecked();
                    item.setChecked(isChecked);
                    notifyItemChanged(position);
                } else {
                    isChecked = false;
                }

                listener.onItemClick(item.getItemId(), isChecked);
            }
        }
    }

    public interface SettingsEventListener {
        void onItemClick(int itemId,boolean isCheced);
    }
}
