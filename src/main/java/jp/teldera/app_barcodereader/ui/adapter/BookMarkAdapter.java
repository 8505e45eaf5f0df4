/*
 * Shows a list of BookMark entries as list rows, each with the entry's caption, its url text and
 * an icon. getView inflates the row layout only when ArrayAdapter supplies no reusable view. It
 * caches the three child views in a ViewHolder stored as the row's tag. On later calls it takes
 * them back from the tag, so a recycled row is only refilled and its views are not looked up
 * again.
 */
package jp.teldera.app_barcodereader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.qr.BookMark;
import jp.teldera.app_barcodereader.util.TimeUtil;

public class BookMarkAdapter  extends ArrayAdapter<BookMark> {
    private LayoutInflater mInflater;

    public BookMarkAdapter(@NonNull Context context, int resource, @NonNull ArrayList<BookMark> objects) {
        // The resource id goes to ArrayAdapter both as the layout and as the text view id, but
        // getView below never uses either. It always inflates R.layout.view_bookmark_list_item
        // itself.
        super(context, resource, resource, objects);

        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final BookMark item = getItem(position);

        // ビューホルダーオブジェクト
        ViewHolder viewHolder;

        // 再利用可能なビューがあるかどうか
        if (convertView == null) {
            // ビューホルダーの作成
            viewHolder = new ViewHolder();

            // ビューの作成
            convertView = mInflater.inflate(R.layout.view_bookmark_list_item, null);

            viewHolder.caption = convertView.findViewById(R.id.caption);
            viewHolder.url = convertView.findViewById(R.id.url);
            viewHolder.favicon = convertView.findViewById(R.id.favicon);

            // ビューにホルダーを設定
            convertView.setTag(viewHolder);
        } else {
            // ビューホルダーの取得
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.caption.setText(item.caption);
        // The url field is shown as stored.
        viewHolder.url.setText(item.url);
        // Both branches set an image, so a recycled row never keeps the previous entry's favicon
        // when the new entry has none.
        if(item.hasFavicon()){
            viewHolder.favicon.setImageBitmap(item.getFavicon());
        }else{
            viewHolder.favicon.setImageResource(R.mipmap.bookmark_favicon);
        }
        return convertView;
    }

    class ViewHolder {
        TextView caption;
        TextView url;
        ImageView favicon;
    }
}
