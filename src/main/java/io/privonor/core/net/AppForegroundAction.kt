/*
 * Counts activity starts and, on the first one, logs and marks the app as being in the foreground.
 */
package io.privonor.core.net

import io.privonor.internal.lifecycle.AppState

internal class AppForegroundAction(
    private val counter: ActivityLifecycleTracker,
    private val stateHolder: AppLifecycleNotifier,
) : () -> Unit {
    override fun invoke() {
        // The check runs before the increment. From 0 it logs, sets FOREGROUND and leaves the
        // count at 1; at 1 it only moves the count to 2.
        if (counter.startedCount == 0) {
            LoggerHolder.logger.value.trace("App entered foreground.")
                .withTag(LogTags.lifecycleTag)
                .log()

            stateHolder.updateState(AppState.FOREGROUND)
        }

        counter.startedCount++
    }
}
