/*
 * Orders usage stats by last time used, most recent first.
 */
package io.privonor.core.net;

import android.app.usage.UsageStats;

import java.util.Comparator;

public final class LastUsedDescComparator implements Comparator<UsageStats> {
    @Override
    public final int compare(UsageStats lhs, UsageStats rhs) {
        // Comparing rhs to lhs reverses the natural order.
        return Long.valueOf(rhs.getLastTimeUsed()).compareTo(lhs.getLastTimeUsed());
    }
}
