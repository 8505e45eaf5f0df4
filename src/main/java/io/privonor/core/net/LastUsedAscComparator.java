/*
 * Orders usage stats by last time used, earliest first.
 */
package io.privonor.core.net;

import android.app.usage.UsageStats;

import java.util.Comparator;

public final class LastUsedAscComparator implements Comparator<UsageStats> {

    @Override
    public final int compare(UsageStats lhs, UsageStats rhs) {
        long lhsLastUsed = lhs.getLastTimeUsed();
        long rhsLastUsed = rhs.getLastTimeUsed();
        // This is an explicit three-way comparison. For example, 100 against 200 returns -1, so
        // the stat last used at 100 sorts first.
        if (lhsLastUsed < rhsLastUsed) {
            return -1;
        } else if (lhsLastUsed == rhsLastUsed) {
            return 0;
        } else {
            return 1;
        }
    }
}
