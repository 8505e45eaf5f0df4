package ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

/**
 * An image shipped inside the code as base64 PNG text, decoded only when first asked for.
 */
public class LazyBase64Drawable {
    private final String base64;
    private Bitmap bitmap;

    public LazyBase64Drawable(String base64) {
        this.base64 = base64;
    }

    public BitmapDrawable getDrawable(Context context) {
        if (bitmap == null) {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
