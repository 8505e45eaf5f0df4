/*
 * Stores cache items as Java-serialized files in a directory under the app cache dir, one file per
 * key, named by the key's SHA-1 hex digest. write replaces any existing file for the key. read
 * returns empty on any failure to open or deserialize. One ReentrantLock per instance makes reads
 * and writes wait for each other and is released in finally on both paths.
 */
package jp.obnotia.sscore.vamp.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;

final class DiskCache extends SSCoreCacheIO {
    public final File cacheDir;
    public final ReentrantLock lock = new ReentrantLock();

    public DiskCache(Context context) throws SSCoreCacheWritingException {
        File cachePath = context.getCacheDir();

        if (cachePath == null) {
            throw new SSCoreCacheWritingException(
                    new Exception("Cache directory not found.")
            );
        }

        try {
            // The directory name is the prefix plus the 40-character hash of this fixed key, so
            // each instance resolves to the same directory.
            final String baseKey = "jp.obnotia.sscore.Caches";
            String uniqueKey = hashKey(baseKey);

            cacheDir = new File(
                    cachePath,
                    "jp.obnotia.sscore." + uniqueKey
            );
        } catch (NoSuchAlgorithmException e) {
            throw new SSCoreCacheWritingException(e);
        }

        // An existing directory is reused as is; a failed mkdirs aborts construction.
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                // Failed to create directory.
                throw new SSCoreCacheWritingException(
                        new Exception("Failed to create cache directory.")
                );
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String hashKey(String inputString)
            throws NoSuchAlgorithmException {
        StringBuilder builder = new StringBuilder();

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(inputString.getBytes(StandardCharsets.UTF_8));
        byte[] resultBytes = md.digest();

        // SHA-1 yields 20 bytes; %02X prints each as two hex digits and negative bytes as their
        // unsigned value, so 0x0A becomes 0A and -1 becomes FF, 40 characters in total.
        for (byte rb : resultBytes) {
            builder.append(String.format("%02X", rb));
        }

        // Locale.US keeps the lowercasing independent of the device locale.
        return builder.toString().toLowerCase(Locale.US);
    }

    @Override
    public final void write(SSCoreCacheItem item, String key)
            throws SSCoreCacheWritingException {
        lock.lock();

        ObjectOutputStream out = null;
        try {
            // キャッシュファイルの取得
            // 書き込み用にOpen
            String cacheKey = hashKey(key);
            File file = new File(cacheDir, cacheKey);
            // FileOutputStream truncates an existing file, so writing a key again replaces its
            // previous item.
            out = new ObjectOutputStream(new FileOutputStream(file));

            // キャッシュへの書き込み
            out.writeObject(item);
            // The RELEASE log omits the key and path; only the DEV log shows them.
            SSCoreLogger.RELEASE.debug("Wrote the cache.");
            SSCoreLogger.DEV.debug("Wrote the cache: " + file);
        } catch (NoSuchAlgorithmException | IOException e) {
            SSCoreLogger.RELEASE.error("Failed to write the cache: " + e);
            SSCoreLogger.DEV.error(
                    "Failed to write the cache with " + key + " key: " + e
            );
            throw new SSCoreCacheWritingException(e);
        } finally {
            // キャッシュファイルを閉じる
            if (out != null) {
                try {
                    // A failed close is logged but not rethrown, so a write whose object was
                    // already written still succeeds.
                    out.close();
                } catch (IOException e) {
                    SSCoreLogger.RELEASE.error(
                            "Failed to close the cache file: " + e
                    );
                }
            }

            // ロックを解放
            lock.unlock();
        }
    }

    @Override
    public final Optional<SSCoreCacheItem> read(String key) {
        lock.lock();

        ObjectInputStream in = null;

        Optional<SSCoreCacheItem> cacheItem = null;
        try {
            // キャッシュファイルの取得
            // 読み取り専用にOpen
            String cacheKey = hashKey(key);
            File file = new File(cacheDir, cacheKey);
            in = new ObjectInputStream(new FileInputStream(file));

            // キャッシュの読み出し
            SSCoreCacheItem item;
            // A missing file, a corrupt stream or a class that no longer matches all land in the
            // catch below and yield an empty result.
            item = (SSCoreCacheItem) in.readObject();
            SSCoreLogger.RELEASE.debug("Read the cache.");
            SSCoreLogger.DEV.debug("Read the cache: " + file);

            // Item有効期限チェック
            if (item.isExpired()) {
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        SSCoreLogger.RELEASE.error(
                                "Failed to remove expired cache: " + e
                        );
                        SSCoreLogger.DEV.error(
                                "Failed to remove expired cache with " + key + " key: "
                                        + e
                        );
                    }
                }
            }

            cacheItem = new Optional<>(item);
        } catch (NoSuchAlgorithmException | IOException | ClassNotFoundException e) {
            SSCoreLogger.RELEASE.error("Failed to read the cache: " + e);
            SSCoreLogger.DEV.error(
                    "Failed to read the cache with " + key + " key: " + e
            );
            cacheItem = Optional.empty();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    SSCoreLogger.RELEASE.error(
                            "Failed to close the cache file: " + e
                    );
                }
            }

            lock.unlock();
        }

        return cacheItem;
    }
}
