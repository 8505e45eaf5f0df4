package io.privonor.core.net

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context

/**
 * Finds the app in the foreground from the system's usage events of the last minute.
 */
object ForegroundAppResolver {
    @JvmStatic
    fun getForegroundPackage(context: Context): String? {
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager ?: return null
        val now = System.currentTimeMillis()
        val events = manager.queryEvents(now - 60_000L, now) ?: return null
        val event = UsageEvents.Event()
        var foreground: String? = null
        while (events.getNextEvent(event)) {
            when (event.eventType) {
                UsageEvents.Event.ACTIVITY_RESUMED -> foreground = event.packageName
                UsageEvents.Event.ACTIVITY_PAUSED -> if (event.packageName == foreground) foreground = null
            }
        }
        return foreground
    }
}
