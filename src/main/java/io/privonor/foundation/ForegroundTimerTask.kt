/*
 * Repeating foreground flush that acts only while lastFlush still equals its start time, so a
 * later foreground or a background transition makes it a no-op. Otherwise it flushes and schedules
 * its successor.
 */
package io.privonor.foundation

import io.privonor.utils.Time
import io.privonor.utils.now

internal class ForegroundTimerTask(
    private val manager: SDKMetricsReporter,
    private val startTime: Time
) : () -> Unit {
    override fun invoke() {
        if (manager.lastFlush == startTime) {
            manager.lastFlush = null
            manager.flush()

            val currentTime: Time = now()
            manager.lastFlush = currentTime
            manager.executorScope.cpu(
                SDKMetricsReporter.flushInterval,
                ForegroundTimerTask(manager, currentTime)
            )
        }
    }
}
