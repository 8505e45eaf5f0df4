/*
 * Model of one app usage interval: package and activity name, start and stop timestamps in
 * milliseconds, and sync flags. isValidInterval filters out intervals that have no package name,
 * last under one second, lie in the future or run backwards. Ordering follows start time, while
 * equality and hashing combine start with the package name.
 */
package io.privonor.core.net;

import io.privonor.sdk.internal.DateParser;

public final class UsageEntry extends BaseModel implements Comparable {

    public String packageName;
    public String activityName;
    public long start;
    public long stop;
    public boolean isPartnerApp;
    public long lastSync;
    public boolean isSending;
    public String note;

    /**
     * Starts an entry with stop 0; such an entry fails isValidInterval while stop stays 0, because
     * start is then never below stop.
     */
    public UsageEntry(String packageName, String activityName, long start) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.start = start;
        this.stop = 0L;
    }

    public UsageEntry(String packageName, long start, long stop) {
        this.packageName = packageName;
        this.start = start;
        this.stop = stop;
    }

    public UsageEntry() {

    }

    public final boolean isValidInterval() {
        // The checks run in order, so a rejected entry is logged only for the first rule it
        // breaks; the two future-time checks return without logging.
        if (packageName.isEmpty()) {
            Logger.log("w", "Playtime", "isValidInterval: Filtered Interval without package name - " + toString(), null);
            return false;
        }

        // Example: start 5000 and stop 5800 differ by 800 ms and are dropped; abs makes short
        // reversed pairs fail here too.
        if (Math.abs(stop - start) < 1000) {
            Logger.log("w", "Playtime", "isValidInterval: Filtered Empty Interval - " + toString(), null);
            return false;
        }

        if (start > System.currentTimeMillis()) {
            return false;
        }

        if (stop > System.currentTimeMillis()) {
            return false;
        }

        // Reached only when both ends are in the past and at least a second apart; it still
        // rejects a start of 0 or below and a stop earlier than start, such as start 9000 with
        // stop 2000.
        if (start > 0 && start < stop) {
            return true;
        } else {
            Logger.log("w", "Playtime", "isValidInterval: Filtered Invalid Interval - " + this, null);
        }
        return false;
    }

    @Override
    public int compareTo(Object another) {
        // A null argument sorts before this entry; an argument that is not a UsageEntry throws
        // ClassCastException at the cast.
        if (another == null) return 1;
        return start < ((UsageEntry) another).start ? -1 : start == ((UsageEntry) another).start ? 0 : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UsageEntry that = (UsageEntry) o;

        if (start != that.start) return false;
        // Package names are compared through DateParser.matches; stop, activity name, note and the
        // flags play no part in equality.
        return DateParser.matches(packageName, that.packageName);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit start into an int by xoring its two halves, then adds 31 times the
        // package name hash, or 0 for a null name.
        int result = (int) (start ^ (start >>> 32));
        return result + (packageName != null ? packageName.hashCode() : 0) * 31;
    }

    @Override
    public String toString() {
        try {
            return "AppActivityLogEntry{" +
                    "packageName='" + packageName + '\'' +
                    ", activityName=" + activityName +
                    ", start=" + DateParser.formatTimestamp(start) +
                    ", stop=" + DateParser.formatTimestamp(stop) +
                    ", isPartnerApp=" + isPartnerApp +
                    ", isSending=" + isSending +
                    '}';
        } catch (Exception e) {
            // If timestamp formatting throws, the same text is built with raw millisecond values
            // instead.
            Logger.log("w", "Playtime", "Exception in AppActivityLogEntry#toString", e);
            return "AppActivityLogEntry{" +
                    "packageName='" + packageName + '\'' +
                    ", activityName=" + activityName +
                    ", start=" + start +
                    ", stop=" + stop +
                    ", isPartnerApp=" + isPartnerApp +
                    ", isSending=" + isSending +
                    '}';
        }
    }

}
