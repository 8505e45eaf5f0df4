/*
 * Runs callbacks against the currently resumed activity, queueing them until an activity resumes
 * if none is resumed. Lifecycle callbacks registered at construction keep a weak reference to the
 * resumed activity and drain the queue on each resume.
 */
package io.privonor.utils

import android.app.Activity
import android.app.Application
import java.lang.ref.WeakReference

class ActivityTracker(application: Application) {

    /**
     * Weak so the tracker does not keep a finished activity alive. It is null between a pause and
     * the next resume.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    private val pendingActions = mutableListOf<(Activity) -> Unit>()

    init {
        application.registerActivityLifecycleCallbacks(
            object : ActivityLifecycleCallbacksListener {
                override fun onActivityResumed(activity: Activity) {
                    // Set before draining, so each queued action passed back through
                    // runWithActivity runs at once instead of being queued again.
                    currentActivityRef = WeakReference(activity)
                    pendingActions.forEach(::runWithActivity) // Run queued actions
                    pendingActions.clear()
                }

                override fun onActivityPaused(activity: Activity) {
                    // Cleared only if the paused activity is the tracked one, so a late pause from
                    // an earlier activity does not drop a newer one.
                    if (currentActivityRef?.get() == activity) currentActivityRef = null
                }
            }
        )
    }

    fun runWithActivity(action: (Activity) -> Unit) {
        val activity = currentActivityRef?.get()
        if (activity != null) {
            action(activity)
        } else {
            pendingActions.add(action) // Save for later
        }
    }
}
