/*
 * Holds the icon and label views for one camera menu row in a RecyclerView. It looks them up once
 * so the adapter can rebind them without searching again.
 */
package jp.teldera.app_barcodereader.ui.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.teldera.app_barcodereader.R;

public class CameraMenuViewHolder extends RecyclerView.ViewHolder {

    public ImageView menuImage;
    public TextView menuText;

    public CameraMenuViewHolder(View itemView) {
        super(itemView);
        menuImage = (ImageView) itemView.findViewById(R.id.menu_image);
        menuText = (TextView) itemView.findViewById( R.id.menu_text );
    }
}
