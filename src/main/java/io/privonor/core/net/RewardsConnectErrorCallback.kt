/*
 * Forwards an error to the UI executor, where a RewardsConnectFailureNotifier built from the
 * listener and that error runs.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RewardsConnectErrorCallback(
    val listener: RewardsConnectRegistrationListener
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        ExecutorHolder.executorScope.ui(RewardsConnectFailureNotifier(listener, error))
    }

}
