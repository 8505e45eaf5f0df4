/*
 * Wraps a serializable payload with a validity period and a creation time. It reports itself
 * expired once creation time plus that period lies in the past. The item and its duration class
 * are Serializable because DiskCache writes them with ObjectOutputStream.
 */
package jp.obnotia.sscore.vamp.cache;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import jp.obnotia.sscore.vamp.cloudconfig.SSCoreCloudConfig;

public final class SSCoreCacheItem implements Serializable {
    public final static class DurationForCacheValidity implements Serializable {
        /**
         * 365 days of 86,400 seconds, i.e. 31,536,000 seconds, with no leap day.
         */
        final public static DurationForCacheValidity oneYear = new DurationForCacheValidity(
                60L * 60 * 24 * 365);
        final public static DurationForCacheValidity defaultDuration = oneYear;

        public final long seconds;

        public DurationForCacheValidity(long seconds) {
            this.seconds = seconds;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DurationForCacheValidity that =
                    (DurationForCacheValidity) o;
            return seconds == that.seconds;
        }

        @Override
        public int hashCode() {
            return Objects.hash(seconds);
        }

        @Override
        public String toString() {
            return seconds + " sec";
        }
    }

    public final Serializable object;
    public final DurationForCacheValidity validity;
    public final Date creationDate;

    /**
     * The constructor takes an SSCoreCloudConfig, which must be Serializable for the assignment to
     * object to compile.
     */
    public SSCoreCacheItem(
            SSCoreCloudConfig object,
            DurationForCacheValidity validity,
            Date creationDate
    ) {
        this.object = object;
        this.validity = validity;
        this.creationDate = creationDate;
    }

    public final boolean isExpired() {
        // Seconds become milliseconds; e.g. created at 1,000,000 ms with 60 s validity, expiry is
        // 1,060,000 ms, and because before is strict the item is not expired at that exact
        // instant.
        Date expiryDate = new Date(
                this.creationDate.getTime() + this.validity.seconds * 1000);
        return expiryDate.before(new Date());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SSCoreCacheItem that = (SSCoreCacheItem) o;
        // deepEquals compares array payloads by content rather than by reference.
        return Objects.deepEquals(object, that.object)
                && Objects.equals(validity, that.validity)
                && Objects.equals(creationDate, that.creationDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(object, validity, creationDate);
    }

    @Override
    public String toString() {
        // expiryDate is recomputed with the same formula as isExpired.
        return "SSCoreCacheItem {\n" +
                "object: " + object + ",\n" +
                "durationForCacheValidity: " + validity + ",\n" +
                "creationDate: " + creationDate + ",\n" +
                "expiryDate: " + new Date(
                creationDate.getTime() + validity.seconds * 1000) + ",\n" +
                "}";
    }
}
