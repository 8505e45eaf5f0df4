/*
 * Wraps a registration listener so both success and failure reach it through tasks handed to the
 * executor's ui call, rather than being forwarded directly.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

class UiDispatchingRegistrationListener(
    private val listener: RewardsConnectRegistrationListener,
) : RewardsConnectRegistrationListener {

    override fun onFailure(e: RewardsConnectRegistrationFailureException) {
        ExecutorHolder.executorScope.ui(RegistrationFailureNotifier(listener, e))
    }

    override fun onSuccess() {
        ExecutorHolder.executorScope.ui(RewardsConnectSuccessTask(listener))
    }
}
