/*
 * A thin static facade over LocalStorageV4's warning-flag storage, keyed by token; each method
 * passes its arguments through unchanged, and the one-argument makeWaringFlags passes null data.
 */
package jp.teldera.app_barcodereader.util;

public class CrashCheckerUtil {
    // Warningフラグ生成
    public static void makeWaringFlags(String token) {
        LocalStorageV4.makeWaringFlags(token, null);
    }

    // Warningフラグ生成(データ付き)
    public static void makeWaringFlags(String token, byte[] errorByteArray) {
        LocalStorageV4.makeWaringFlags(token, errorByteArray);
    }

    // Warningフラグ有無確認
    public static boolean hasWarningFlags(String token, boolean targetDebugging) {
        return LocalStorageV4.hasWarningFlags(token, targetDebugging);
    }


    // Warningフラグ削除
    public static boolean deleteWarningFlags(String token) {
        return LocalStorageV4.deleteWarningFlags(token);
    }


    // Warning.byte[]取得
    public static byte[] getWarningFlags(String token) {
        return LocalStorageV4.getWarningFlags(token);
    }
}
