/*
 * Listens to the lifecycle of the single activity whose identity hash matches the state. On resume
 * it schedules a task that, after debounceTime, cancels the state and calls onFallbackCancel.
 * Pausing removes that pending task, and a destroy that is not a configuration change cancels at
 * once. All writes to pendingTask run on the state's executor.
 */
package io.privonor.foundation

import android.app.Activity
import io.privonor.utils.ActivityLifecycleCallbacksListener
import io.privonor.utils.Time
import java.util.concurrent.TimeUnit

internal class DebouncedActivityListener(
    private val state: ActivityDebounceState,
    private val debounceTime: Time,
    private val onFallbackCancel: CancelSignalAction,
) : ActivityLifecycleCallbacksListener {

    override fun onActivityPaused(activity: Activity) {
        if (System.identityHashCode(activity) != state.activityHash) return
        state.executor.execute { state.clearPendingTask() }
    }

    override fun onActivityResumed(activity: Activity) {
        if (state.cancelled.get() || System.identityHashCode(activity) != state.activityHash) return
        val task = Runnable {
            // Checked again when the timer fires, because a cancel may have happened during the
            // delay.
            if (state.cancelled.get()) return@Runnable

            state.cancel()
            onFallbackCancel()
        }
        state.executor.execute { state.setPendingTask(task) }
        state.executor.schedule(
            task,
            debounceTime.toMillis(),
            TimeUnit.MILLISECONDS,
        )
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Configuration changes recreate the activity, so a destroy of that kind must not cancel.
        if (System.identityHashCode(activity) != state.activityHash ||
            state.cancelled.get() ||
            activity.isChangingConfigurations
        ) return

        state.executor.execute {
            state.cancel()
            onFallbackCancel()
        }
    }

    private fun ActivityDebounceState.clearPendingTask() {
        pendingTask?.let { executor.remove(it) }
        pendingTask = null
    }

    private fun ActivityDebounceState.setPendingTask(task: Runnable?) {
        pendingTask = task
    }
}
