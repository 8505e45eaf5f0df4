/*
 * Carries a decoded Bitmap together with the key it was requested under.
 */
package response;

import android.graphics.Bitmap;

public class ImageResult {
	private String key;
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap( Bitmap bitmap ) {
		this.bitmap = bitmap;
	}

	public void setKey( String key ) {
		this.key = key;
	}
}
