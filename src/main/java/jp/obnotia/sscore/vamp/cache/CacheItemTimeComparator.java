/*
 * Orders InMemoryLruCache map entries by their stored time, oldest first. It implements the raw
 * Comparator type, so arguments that are not such entries fail with ClassCastException.
 */
package jp.obnotia.sscore.vamp.cache;

import java.util.Comparator;
import java.util.Map;

class CacheItemTimeComparator
        implements Comparator {

    @Override
    public final int compare(
            Object a,
            Object b
    ) {
        Map.Entry<String, InMemoryLruCache.CacheItem> itemA =
                (Map.Entry<String, InMemoryLruCache.CacheItem>) a;
        Map.Entry<String, InMemoryLruCache.CacheItem> itemB =
                (Map.Entry<String, InMemoryLruCache.CacheItem>) b;
        return itemA.getValue().time.compareTo(itemB.getValue().time);
    }

    public CacheItemTimeComparator() {
    }
}
