/*
 * Drives metric flushing from app lifecycle: foreground stamps lastFlush and schedules a timed
 * flush, background flushes at once, and other states are ignored.
 */
package io.privonor.foundation

import io.privonor.internal.lifecycle.AppState
import io.privonor.utils.Time
import io.privonor.utils.now

internal class AppStateListener(private val manager: SDKMetricsReporter) : (AppState) -> Unit {
    override fun invoke(state: AppState) {
        when (state) {
            AppState.FOREGROUND -> {
                val currentTime: Time = now()
                manager.lastFlush = currentTime
                manager.executorScope.cpu(
                    SDKMetricsReporter.flushInterval,
                    ForegroundTimerTask(manager, currentTime)
                )
            }
            AppState.BACKGROUND -> {
                // Clearing lastFlush makes any pending ForegroundTimerTask skip its flush, because
                // its start time no longer matches.
                manager.lastFlush = null
                manager.flush()
            }
            else -> { /* ignore */ }
        }
    }
}
