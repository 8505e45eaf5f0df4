package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

/**
 * Starts Rewards Connect registration on the CPU executor with the login screen marked as not yet
 * shown.
 */
internal class RewardsConnectRegistrationTask(
    private val activity: Activity,
    private val listener: RewardsConnectRegistrationListener,
) : () -> Unit {

    override fun invoke() {
        // The cast fails with ClassCastException if the registered instance is not a
        // RewardsConnectManager.
        val manager = ServiceLocator.rewardsConnect as RewardsConnectManager

        ExecutorHolder.executorScope.cpu(
            RewardsConnectRegistrationAction(
                context = manager,
                activity = activity,
                isLoginScreenAlreadyPresented = false,
                listener = listener,
            ),
        )
    }
}
