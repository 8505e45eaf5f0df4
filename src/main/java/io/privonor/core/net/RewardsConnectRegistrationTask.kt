/*
 * Starts Rewards Connect registration by passing a RewardsConnectRegistrationAction to the
 * executor scope's cpu dispatch. The action is built from the catalog controller and the given
 * listener, with onboarding not forced.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RewardsConnectRegistrationTask(
    private val activity: Activity,
    private val listener: RewardsConnectRegistrationListener,
) : () -> Unit {

    override fun invoke() {
        val manager = ServiceLocator.getCatalogController()

        ExecutorHolder.executorScope.cpu(
            RewardsConnectRegistrationAction(
                holder = manager,
                activity = activity,
                forceOnboarding = false,
                registrationListener = listener,
            ),
        )
    }
}
