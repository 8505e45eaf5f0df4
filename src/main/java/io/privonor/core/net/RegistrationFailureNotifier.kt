/*
 * Captures a registration listener and its failure so that onFailure can be delivered later as a
 * no-argument function.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

internal class RegistrationFailureNotifier(
    private val listener: RewardsConnectRegistrationListener,
    private val error: RewardsConnectRegistrationFailureException,
) : () -> Unit {
    override fun invoke() {
        listener.onFailure(error)
    }
}
