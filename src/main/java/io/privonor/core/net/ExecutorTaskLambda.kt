/*
 * Runs a PlaytimeLoginDeclinedAction for the stored controller and activity on the shared
 * executor's CPU pool.
 */
package io.privonor.core.net

import android.app.Activity

private class ExecutorTaskLambda(
    private val holder: AuthenticationController,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        val runner = PlaytimeLoginDeclinedAction(holder, activity)
        ExecutorHolder.executorScope.value.cpu(runner)
    }
}
