package jp.teldera.app_barcodereader.util;

/**
 * OCR機能のユーティリティークラス
 *
 */
public class OcrUtil {

    static {
        // Loads the native library when the class is first used; if the library is missing, class
        // initialization fails.
        System.loadLibrary("OcrParser");
    }

    /**
     * コンストラクタ
     */
    public OcrUtil() {}

    /**
     * OCR解析機能 Nativeメソッド
     *
     * @param argumentString
     * @return
     */
    public static native String getOCRParsing(String argumentString);
}
