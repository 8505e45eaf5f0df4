/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive;

import android.content.Context;

public final class Utils {
    private Utils() {}

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
