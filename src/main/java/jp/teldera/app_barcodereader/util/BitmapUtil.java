/*
 * Decodes and shrinks images. resize(byte[]) decodes twice: first only the header for the
 * dimensions, then the pixels with an inSampleSize picked by getScale from the pixel count.
 * resize(Bitmap) scales an existing bitmap to fit a box while keeping its aspect ratio.
 * getScaleShowImage and readBitmapSize_fromStream are separate helpers based on the long side and
 * on header-only decoding.
 */
package jp.teldera.app_barcodereader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.InputStream;

/**
 * 画像表示のための画像データリサイズ処理
 */
public class BitmapUtil {

    /**
     * 画面表示用画像取得 ※このScale分の画像取得
     */
    public static int getScaleShowImage(int w, int h) {
        // 長い辺を1200pxで割った縮小率
        final int minPx = 1200;

        // The long side divided by 1200 and rounded: 3000x2000 gives 2.5, rounded to 3; a side
        // under 600 gives 0.
        if (w > h) {
            // 横が長い場合
            return Math.round((float) w / (float) minPx);

        } else if (h > w) {
            // 縦が長い場合
            return Math.round((float) h / (float) minPx);

        } else {
            // 横px=縦px
            return Math.round((float) w / (float) minPx);
        }
    }


    /**
     * 画像データのリサイズ
     */
    public static Bitmap resize(byte[] data) {
        if (data == null) {
            return null;
        }

        Bitmap bm = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // 画像ヘッダだけを読み込む
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth/outHeight are filled and no bitmap is returned;
        // undecodable data leaves them at -1, so pixel becomes 1 and the rate 0.
        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        int pixel = options.outWidth * options.outHeight;

        // 画素数によるrateを算出
        int rate = BitmapUtil.getScale(pixel);

        // A fresh Options clears inJustDecodeBounds, so this pass decodes real pixels.
        options = new BitmapFactory.Options();

        // BitmapFactory treats values up to 1 as 1 and rounds the rest down to a power of two, so
        // rates 6 become 4 and 10, 12 and 14 become 8.
        options.inSampleSize = rate;

        // 縮小率を指定して画像を読み込む
        bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bm;
    }


    /**
     * Bitmapデータのリサイズ
     * 指定サイズ以内になるようにリサイズする
     */
    public static Bitmap resize(Bitmap bitmap, int resize_w, int resize_h) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 指定サイズを超えていないなら変更しない
        if (w < resize_w && h < resize_h) {
            return bitmap;
        }

        float scale = Math.min(
                (float) resize_w / w,
                (float) resize_h / h);

        // 指定サイズに収まる比率
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // filter=false scales without smoothing.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
    }


    /**
     * 読み込んだ画像サイズを取得
     */
    public static Point readBitmapSize_fromStream(InputStream in) {
        Point p = new Point();

        BitmapFactory.Options options = new BitmapFactory.Options();

        // 画像ヘッダだけを読み込む
        options.inJustDecodeBounds = true;
        // Reads from the stream without decoding pixels; an unreadable image leaves -1 in both
        // fields.
        BitmapFactory.decodeStream(in, null, options);

        p.x = options.outWidth;
        p.y = options.outHeight;

        return p;
    }


    /**
     * 画素数によるscaleの取得
     */
    public static int getScale(int pixel) {
        // The bands are contiguous, and any count past the last one, including a negative
        // overflowed product, gets 16; example: 1920x1080=2,073,600 gives 6, applied as 4.
        if (0 <= pixel && pixel < 76800) { // 320 * 240
            return 0;

        } else if (76800 <= pixel && pixel < 307200) { // 640 * 480
            return 2;

        } else if (307200 <= pixel && pixel < 1048576) { // 1024 * 1024
            return 4;

        } else if (1048576 <= pixel && pixel < 2097152) {
            return 6;

        } else if (2097152 <= pixel && pixel < 3145728) {
            return 8;

        } else if (3145728 <= pixel && pixel < 4194304) {
            return 10;

        } else if (4194304 <= pixel && pixel < 5242880) {
            return 12;

        } else if (5242880 <= pixel && pixel < 6291456) {
            return 14;

        } else { // 6291456
            return 16;
        }
    }
}
