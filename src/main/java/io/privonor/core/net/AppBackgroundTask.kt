/*
 * Runs after an activity stops: it decrements the tracker's started count and, only when that
 * reaches zero, logs, marks the notifier BACKGROUND and calls every registered listener.
 */
package io.privonor.core.net

import io.privonor.internal.lifecycle.AppState

class AppBackgroundTask(
    private val tracker: ActivityLifecycleTracker,
    private val manager: AppLifecycleNotifier,
) : () -> Unit {

    override fun invoke() {
        tracker.startedCount--
        if (tracker.startedCount == 0) {
            LoggerHolder.getLogger().trace("App entered background.").withTag(LogTags.lifecycleTag).log()
            // State is set before the listeners run, so a listener reading manager.state already
            // sees BACKGROUND.
            manager.state = AppState.BACKGROUND
            manager.listeners.forEach { listener -> listener(AppState.BACKGROUND) }
        }
    }
}
