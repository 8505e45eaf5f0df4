/*
 * Contract shared by the memory and disk caches: write an item under a key, and read it back as an
 * Optional.
 */
package jp.obnotia.sscore.vamp.cache;

import java.io.Serializable;

import jp.obnotia.sscore.vamp.type.Optional;

public abstract class SSCoreCacheIO implements Serializable {
    // ストレージに書き込み
    public abstract void write(SSCoreCacheItem item, String key)
            throws SSCoreCacheWritingException;

    // ストレージから読み込み
    public abstract Optional<SSCoreCacheItem> read(String key);
}
