/*
 * Keeps cache items in a HashMap together with the time each was last written or read. write
 * stamps and stores the item, then evicts. Eviction first drops expired items, then removes the
 * least recently used fresh ones until their serialized size falls below 50 MiB. A read refreshes
 * an item's time, or removes the item if it has expired. Both write and read hold the shared lock,
 * and evict runs inside write while that lock is held.
 */
package jp.obnotia.sscore.vamp.cache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;

final class InMemoryLruCache extends SSCoreCacheIO {
    public final static class CacheItem {
        public final SSCoreCacheItem item;
        public final Date time;

        public CacheItem(SSCoreCacheItem item, Date time) {
            this.item = item;
            this.time = time;
        }
    }

    /**
     * Measures an entry by Java-serializing its item's object into a byte array; if serialization
     * throws IOException the entry counts as 0 bytes, and a null value or item throws
     * NullPointerException.
     */
    public final static long entrySize(Map.Entry<String, CacheItem> entry) {
        SSCoreCacheItem item =
                Objects.requireNonNull(entry.getValue()).item;
        Objects.requireNonNull(item);

        int size = 0;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(item.object);
            objectOutputStream.close();
            size = byteArrayOutputStream.toByteArray().length;
        } catch (IOException ignored) {
        }

        return size;
    }

    /**
     * 52,428,800 bytes, i.e. 50 MiB.
     */
    final public long maxSize = 1024 * 1024 * 50;
    final public HashMap<String, CacheItem> entries = new HashMap<>();
    final public ReentrantLock lock = new ReentrantLock();

    public InMemoryLruCache() {
    }

    /**
     * A missing key makes requireNonNull throw, which counts as not fresh.
     */
    final private boolean isFresh(String key) {
        try {
            return !Objects.requireNonNull(this.entries.get(key)).item
                    .isExpired();
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Each call serializes every matching entry again.
     */
    final public long sizeOfKeys(List<String> keys) {
        return this.entries.entrySet().stream()
                .filter(e -> keys.contains(e.getKey()))
                .mapToLong(InMemoryLruCache::entrySize)
                .sum();
    }

    final public void evict() {
        // Sorted by time ascending, so the oldest entries come first.
        List<String> leastRecentlyUsedKeys = this.entries.entrySet().stream()
                .sorted(Comparator.comparing(a -> a.getValue().time))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());

        leastRecentlyUsedKeys.stream()
                .filter(k -> {
                    try {
                        return Objects.requireNonNull(this.entries.get(k)).item
                                .isExpired();
                    } catch (NullPointerException e) {
                        return false;
                    }
                })
                .forEach(this.entries::remove);

        List<String> freshKeys =
                leastRecentlyUsedKeys.stream().filter(this::isFresh)
                        .collect(Collectors.toList());
        // Removes entries from the oldest end while the total is at or above the limit. E.g. fresh
        // entries of 30, 15 and 10 MiB, oldest first, total 55 MiB; the 30 MiB one goes and 25 MiB
        // stays. An emptied list sums to 0, which ends the loop.
        while (this.sizeOfKeys(freshKeys) >= maxSize) {
            String keyToRemove = freshKeys.remove(0);
            this.entries.remove(keyToRemove);
        }
    }

    public final void trim() {
        this.evict();
    }

    @Override
    public final void write(SSCoreCacheItem item, String key) {
        lock.lock();

        try {
            // Putting under an existing key replaces its entry and makes it the newest; an item
            // that alone reaches 50 MiB is still evicted by trim.
            this.entries.put(key, new CacheItem(item, new Date()));
            SSCoreLogger.RELEASE.debug("Wrote the cache.");
            SSCoreLogger.DEV.debug("Wrote the cache: " + item);
            this.trim();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final Optional<SSCoreCacheItem> read(String key) {
        lock.lock();

        try {
            CacheItem cacheItem;

            cacheItem = this.entries.get(key);

            if (cacheItem == null) {
                return Optional.empty();
            }

            SSCoreLogger.RELEASE.debug("Read the cache.");
            SSCoreLogger.DEV.debug("Read the cache: " + cacheItem.item);

            // An expired item is removed from the map but still returned this time; a fresh one is
            // re-put with the current time to mark it most recently used.
            if (cacheItem.item.isExpired()) {
                this.entries.remove(key);
            } else {
                this.entries.put(key, new CacheItem(cacheItem.item, new Date()));
            }

            return new Optional<>(cacheItem.item);
        } finally {
            lock.unlock();
        }
    }
}
