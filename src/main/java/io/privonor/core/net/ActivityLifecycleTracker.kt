/*
 * Turns each activity start and stop into a task handed to the executor's cpu call, sharing this
 * tracker and the notifier with it; AppBackgroundTask decrements startedCount, which this class
 * never changes itself.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.utils.ActivityLifecycleCallbacksListener

class ActivityLifecycleTracker(
    private val manager: AppLifecycleNotifier,
) : ActivityLifecycleCallbacksListener {

    var startedCount: Int = 0

    override fun onActivityStarted(activity: Activity) {
        ExecutorHolder.executorScope.value.cpu(AppForegroundAction(this, manager))
    }

    override fun onActivityStopped(activity: Activity) {
        ExecutorHolder.executorScope.value.cpu(AppBackgroundTask(this, manager))
    }
}
