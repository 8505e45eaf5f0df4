/*
 * Calls onSuccess on the wrapped registration listener; UiDispatchingRegistrationListener hands it
 * to the executor's ui call.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationListener

class RewardsConnectSuccessTask(
    private val listener: RewardsConnectRegistrationListener,
) : () -> Unit {

    override fun invoke() {
        listener.onSuccess()
    }
}
