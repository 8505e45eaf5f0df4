/*
 * Tracks a debounce for one activity. debounce registers a lifecycle listener on the application.
 * cancel removes the scheduled task and the listener, and does so only once. The activity itself
 * is not kept: only its identity hash is stored, and the listener matches against it. The listener
 * also shares pendingTask and lifecycleListener through this object.
 */
package io.privonor.foundation

import android.app.Activity
import android.app.Application
import io.privonor.executor.JoExecutor
import io.privonor.utils.Time
import java.util.concurrent.atomic.AtomicBoolean

internal class ActivityDebounceState(activity: Activity, val executor: JoExecutor) {
    val application: Application = activity.application
    val activityHash: Int = System.identityHashCode(activity)

    val cancelled: AtomicBoolean = AtomicBoolean(false)

    var pendingTask: Runnable? = null
    var lifecycleListener: DebouncedActivityListener? = null

    fun debounce(debounceTime: Time, onFallbackCancel: CancelSignalAction): ActivityDebounceState {
        val listener = DebouncedActivityListener(this, debounceTime, onFallbackCancel)
        executor.execute { lifecycleListener = listener }
        application.registerActivityLifecycleCallbacks(listener)
        return this
    }

    /**
     * Cancels only once: drops the pending task and unregisters the listener.
     * Returns false if already cancelled.
     */
    fun cancel(): Boolean {
        // compareAndSet lets only the first caller through, so any later cancel returns false and
        // changes nothing.
        if (!cancelled.compareAndSet(false, true)) return false
        pendingTask?.let { executor.remove(it) }
        pendingTask = null
        lifecycleListener?.let(application::unregisterActivityLifecycleCallbacks)
        lifecycleListener = null
        return true
    }
}
