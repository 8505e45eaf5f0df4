/*
 * Holds one process-wide in-memory cache and a lazily built disk cache. synchronized means
 * concurrent first calls create only one DiskCache; a failed build becomes a RuntimeException and
 * is retried on the next call.
 */
package jp.obnotia.sscore.vamp.cache;

import android.content.Context;

public final class SSCoreCache {
    public static final SSCoreCacheIO memoryCache = new InMemoryLruCache();

    public static SSCoreCacheIO diskInstance;

    public static synchronized SSCoreCacheIO getInstance(Context context) {
        try {
            if (diskInstance == null) {
                diskInstance = new DiskCache(context);
            }

            return diskInstance;
        } catch (SSCoreCacheWritingException e) {
            throw new RuntimeException(e);
        }
    }
}
