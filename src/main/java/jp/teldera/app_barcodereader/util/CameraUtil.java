/*
 * Java side of the native barcode decoder in library BARCODE_READER, which the static block loads
 * on first use of the class. Both decode wrappers pass the whole frame as the crop area and a new
 * DecodeResult to the native decode, treat a null return as no result, log the outcome, and return
 * null on any exception. A Bitmap is first reduced to a byte array by ImageUtil.pixelsGreen; a YUV
 * frame goes in as is. The remaining methods work out the preview layout size and choose camera
 * preview sizes.
 */
package jp.teldera.app_barcodereader.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.widget.LinearLayout;

import jp.teldera.app_barcodereader.model.result.DecodeResult;

public class CameraUtil {

    /**
     * デコードライブラリのバージョン取得
     */
    public native static String getMsQrDecLibVersion();

    /**
     * バーコードデコード(ネイティブ)
     */
    public native static DecodeResult decode(byte[] yuv, int imageWidth, int imageHeight, int cropX, int cropY, int cropWidth, int cropHeight, DecodeResult decodeResult, int type);


    /**
     * 画像のデコード
     * @param type 種類
     * @param bitmap 画像
     */
    public static DecodeResult decode(int type, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        byte[] array = null;

        int w = 0;
        int h = 0;

        try {
            w = bitmap.getWidth();
            h = bitmap.getHeight();

            if (w > 0 && h > 0) {
                // getPixels fills one ARGB int per pixel, row stride w.
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

                // The ARGB pixels become the byte array that the native decode receives in the yuv
                // parameter.
                array = ImageUtil.pixelsGreen(pixels, w, h);
            }

        } catch (Exception e) {
            LogUtil.e("[error]", e.toString());
        }

        if (array == null) {
            LogUtil.out("[NG] failed get image ");
            return null;
        }

        // ◆◆◆◆◆◆◆◆ 判定 ◆◆◆◆◆◆◆◆
        DecodeResult result = null;

        try {
            // The crop is the full image, so the native side searches the whole bitmap.
            result = decode(array, w, h, 0, 0, w, h, new DecodeResult(), type);

            if (result == null) {
                LogUtil.out("[NG] decode ");

            } else {
                LogUtil.out("[Success] decodedSymbolType=" + result.getDecodedSymbolType());
                // rawBytes are turned into text with the platform default charset, only for
                // logging.
                LogUtil.out(new String(result.rawBytes));
            }

        } catch (Exception e) {
            LogUtil.e("[error]", e.toString());
            return null;
        }

        return result;
    }


    /**
     * 画像のデコード
     * @param type 種類
     * @param yuv
     * @param imageWidth
     * @param imageHeight
     */
    public static DecodeResult decode(int type, byte[] yuv, int imageWidth, int imageHeight) {
        // Zero dimensions are rejected early; the array length is not checked against imageWidth
        // and imageHeight.
        if (yuv == null || imageWidth == 0 || imageHeight == 0) {
            return null;
        }

        // ◆◆◆◆◆◆◆◆ 判定 ◆◆◆◆◆◆◆◆
        DecodeResult result = null;

        try {
            result = decode(yuv, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight, new DecodeResult(), type);

            if (result == null) {
                LogUtil.out("[NG] decode ");

            } else {
                LogUtil.out("[Success] decodedSymbolType=" + result.getDecodedSymbolType());
                LogUtil.out(new String(result.rawBytes));
            }

        } catch (Exception e) {
            LogUtil.e("[error]", e.toString());
            return null;
        }

        return result;
    }

    static {
        // Runs once when the class is first used; if loading fails the class cannot be used.
        System.loadLibrary("BARCODE_READER");
    }

    /**
     * プレビュー表示のレイアウト: 幅:高さ = previewWidth:previewHeight で、長い辺を length にする
     */
    public static LinearLayout.LayoutParams getAspectLayout(int length, int previewHeight, int previewWidth) {
        if (previewWidth >= previewHeight) {
            // Example: length 1000 with a 1280x720 preview gives 1000x562 (1000*720/1280 with
            // integer division).
            return new LinearLayout.LayoutParams(length, length * previewHeight / previewWidth);
        }
        return new LinearLayout.LayoutParams(length * previewWidth / previewHeight, length);
    }

    /**
     * ルーペ用のプレビューサイズ: 画面と縦横比が最も近いもの (同じなら大きいもの)
     */
    public static Point setLoupePreviewSize(Camera.Parameters params, int displayHeight, int displayWidth) {
        // The ratio is always at least 1, whatever the display orientation; example: 1080x1920
        // gives about 1.778, so 1280x720 (diff near 0) wins, and among equal diffs the wider size
        // wins.
        float ratio = (float) Math.max(displayHeight, displayWidth) / Math.min(displayHeight, displayWidth);
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (best == null || diff < bestDiff || (diff == bestDiff && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return new Point(best.width, best.height);
    }

    /**
     * EAN 用のプレビューサイズ: 幅 1280 以下で最も大きいもの (無ければ最小のもの)
     */
    public static Point setEanPreviewSize(Camera.Parameters params) {
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size size : params.getSupportedPreviewSizes()) {
            // Picks the largest area with width up to 1280 and tracks the smallest area as a
            // fallback; example: 1920x1080, 1280x720 and 640x480 give 1280x720.
            if (size.width <= 1280 && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
            if (smallest == null || size.width * size.height < smallest.width * smallest.height) {
                smallest = size;
            }
        }
        if (best == null) {
            best = smallest;
        }
        return new Point(best.width, best.height);
    }
}
