package jp.teldera.app_barcodereader.model.qr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * ブラウザのブックマーク 1件
 */
public class BookMark {

	public String caption;
	public String url;
	/** favicon の画像データ (無ければ null) */
	public byte[] favicon;

	private Bitmap faviconBitmap;

	public boolean hasFavicon() {
		return favicon != null && favicon.length > 0;
	}

	/**
	 * favicon の Bitmap (初回に作って保持する)
	 */
	public Bitmap getFavicon() {
		if (faviconBitmap == null && hasFavicon()) {
			faviconBitmap = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
		}
		return faviconBitmap;
	}

	public void recycle() {
		if (faviconBitmap != null) {
			faviconBitmap.recycle();
			faviconBitmap = null;
		}
	}
}
