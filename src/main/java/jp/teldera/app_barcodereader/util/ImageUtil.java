package jp.teldera.app_barcodereader.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.teldera.app_barcodereader.MyApplication;

/**
 * 画像の読み込み・変換・共有
 */
public class ImageUtil {

	/** 共有用に書き出す画像 (外部キャッシュ) */
	private static final String SHARE_IMAGE = "share_image.png";

	/**
	 * ARGB の画素を 1画素 1バイト (緑の値) にする (バーコード認識の入力)
	 */
	public static byte[] pixelsGreen(int[] pixels, int width, int height) {
		byte[] out = new byte[width * height];
		for (int i = 0; i < out.length; i++) {
			out[i] = (byte) ((pixels[i] >> 8) & 0xff);
		}
		return out;
	}

	/**
	 * 画像の大きさだけを読む (outWidth / outHeight)
	 */
	public static BitmapFactory.Options readBitmapOptions(Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		return options;
	}

	public static BitmapFactory.Options readBitmapOptions(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	public static Bitmap readBitmap(Uri uri) throws IOException {
		return readBitmap(uri, 1);
	}

	public static Bitmap readBitmap(Uri uri, int sampleSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		InputStream in = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	public static Bitmap readBitmap(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 短い辺が VGA (480) を下回らない範囲で最も大きい縮小率 (2の累乗)
	 */
	public static int getSampleSizeNearVGA(int width, int height) {
		int sample = 1;
		while (Math.min(width, height) / (sample * 2) >= 480) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * maxWidth x maxHeight に収まる最小の縮小率 (2の累乗)。大きさが分からなければ -1
	 */
	public static int getContainSampleSize(int width, int height, int maxWidth, int maxHeight) {
		if (width <= 0 || height <= 0) {
			return -1;
		}
		int sample = 1;
		while (width / sample > maxWidth || height / sample > maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	/**
	 * 長い辺が limit になる大きさ
	 */
	public static Point calculateFitSize(int limit, int width, int height) {
		float scale = (float) limit / Math.max(width, height);
		return new Point(Math.max(Math.round(width * scale), 1), Math.max(Math.round(height * scale), 1));
	}

	/**
	 * width x height に拡縮し、matrix (回転など、null 可) をかける
	 */
	public static Bitmap resizeBitmap(Bitmap bm, int width, int height, Matrix matrix) {
		Matrix m = new Matrix();
		m.postScale((float) width / bm.getWidth(), (float) height / bm.getHeight());
		if (matrix != null) {
			m.postConcat(matrix);
		}
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * 短い辺が size になるように拡縮する
	 */
	public static Bitmap sacaleBitmap(Bitmap bm, int size) {
		float scale = (float) size / Math.min(bm.getWidth(), bm.getHeight());
		int w = Math.max(Math.round(bm.getWidth() * scale), size);
		int h = Math.max(Math.round(bm.getHeight() * scale), size);
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/**
	 * 中央を size x size で切り出す
	 */
	public static Bitmap resizeSquareBitmap(Bitmap bm, int size) {
		int w = Math.min(size, bm.getWidth());
		int h = Math.min(size, bm.getHeight());
		return Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h);
	}

	/**
	 * degrees だけ回転した画像 (0 なら null)
	 */
	public static Bitmap rotateBitmap(Bitmap bm, int degrees) {
		if (degrees == 0) {
			return null;
		}
		Matrix m = new Matrix();
		m.preRotate(degrees);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
	}

	/**
	 * EXIF の向き情報から回転角 (0 / 90 / 180 / 270)
	 */
	public static int getExifDegrees(String path) throws IOException {
		return toDegrees(new ExifInterface(path));
	}

	public static int getExifDegreesByUri(Uri uri) {
		try {
			InputStream in = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
			try {
				return toDegrees(new ExifInterface(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.out(e);
			return 0;
		}
	}

	private static int toDegrees(ExifInterface exif) {
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}

	/**
	 * 画像を外部キャッシュに書き出して共有する。共有のタイトル (ファイル名) を返す
	 */
	public static String shareImage(Fragment fragment, Bitmap bitmap) throws IOException {
		File file = new File(fragment.requireActivity().getExternalCacheDir(), SHARE_IMAGE);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		Uri uri = FileProvider.getUriForFile(fragment.requireActivity(), fragment.requireActivity().getPackageName() + ".provider", file);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		fragment.startActivity(Intent.createChooser(intent, null));
		return SHARE_IMAGE;
	}

	/**
	 * 共有用に書き出した画像を消す
	 */
	public static void deleteShareImage() {
		File dir = MyApplication.getMyApplication().getExternalCacheDir();
		if (dir != null) {
			new File(dir, SHARE_IMAGE).delete();
		}
	}
}
