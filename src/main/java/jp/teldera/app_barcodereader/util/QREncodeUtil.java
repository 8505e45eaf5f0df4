/*
 * Turns text into a QR code bitmap using the native QrEnc library. The text's line breaks are made
 * uniform, the native encoder writes an image file into app storage, and that file is read back,
 * decoded and deleted. A native parse decides whether the text counts as a JAN code, which only
 * changes how the text becomes bytes. Failures inside the encoding step leave the result null.
 */
package jp.teldera.app_barcodereader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;

/**
 * QRコードエンコード
 */
public class QREncodeUtil {

    // QRコード画像保存ディレクトリ
    private static final String ROOT = "/data/data/";
    private static final String FILES = "/files/";
    /**
     * The temporary file name is used both in the path given to the native encoder and in
     * openFileInput and deleteFile, which all point into getFilesDir().
     */
    private static final String FILE_NAME = "create_qr_tmp.bmp";

    static {
        // Loaded when the class is first used, so the native methods below are bound before
        // createQr calls them.
        System.loadLibrary("QrEnc");
    }


    /**
     * QRコード画像作成
     *
     * @param parent
     * @param str
     * @return
     */
    public static Bitmap createQr(Context parent, String str) {

        // QR画像を保存するパス
        String qrImgPath = parent.getFilesDir() + "/" + FILE_NAME;
        Bitmap createQrImg = null;

        // Null input returns null before any file is touched.
        if (str == null) return null;

        // 「\r\n」→「\n」へ変換
        String tmpStr = str.replaceAll("\r\n", "\n");

        // 「\r」→「\n」へ変換
        tmpStr = tmpStr.replaceAll("\r", "\n");

        // 「\n」→「\r\n」へ変換
        tmpStr = tmpStr.replaceAll("\n", "\r\n");
        // Three steps make every line break CRLF. CRLF and lone CR first become LF, then each LF
        // becomes CRLF, so "a\rb\r\nc" ends as "a\r\nb\r\nc".
        str = tmpStr;	// 上記置換後の文字列を設定

        // ディレクトリがない場合は作成
        File dirFile = parent.getFilesDir();

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // ファイルが無い場合は作成
        File file = new File(qrImgPath);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtil.out(e);
            }
        }
        try {
            // JANコードか判定
            int checkJanCode = IconitParser.parse(LogicUtil.getBytes(str, "SJIS"), new ParseResult(), new ParseItem());

            // JANコード以外

            boolean retQrImg = false;

            // A parse result of 1 is treated as a JAN code. Any other value encodes the string's
            // default-charset bytes, which are UTF-8 on Android.
            if (checkJanCode != 1) {

                retQrImg = QREncodeUtil.createQrImg(str.getBytes(), qrImgPath, str.getBytes().length);

                if (retQrImg) {
                    FileInputStream fis = parent.openFileInput(FILE_NAME);
                    // available() is taken as the whole file size, and one read fills the buffer.
                    // The file is deleted only after the bitmap is decoded.
                    int cnt = fis.available();
                    byte[] bdata = new byte[cnt];
                    fis.read(bdata);
                    fis.close();

                    createQrImg = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
                    parent.deleteFile(FILE_NAME);
                }

                // JANコードの場合はShift_JISでエンコード
            } else {
                // The text is converted to Shift_JIS and back, and then its SJIS bytes are
                // encoded, so the encoder receives Shift_JIS bytes instead of UTF-8.
                String strSjis = new String(LogicUtil.getBytes(str, "SJIS"), "Shift_JIS");
                retQrImg = QREncodeUtil.createQrImg(LogicUtil.getBytes(strSjis, "SJIS"), qrImgPath, LogicUtil.getBytes(strSjis, "SJIS").length);

                if (retQrImg) {
                    FileInputStream fis = parent.openFileInput(FILE_NAME);

                    int cnt = fis.available();
                    byte[] bdata = new byte[cnt];
                    fis.read(bdata);
                    fis.close();
                    createQrImg = BitmapFactory.decodeByteArray(bdata, 0, bdata.length);
                    parent.deleteFile(FILE_NAME);
                }
            }
        } catch (Exception e) {
        }
        return createQrImg;
    }

    static native boolean createQrImg(byte[] in_bytes, String url, int dataLength);

    static native int isBookOrProduct(byte[] in_bytes);

}
