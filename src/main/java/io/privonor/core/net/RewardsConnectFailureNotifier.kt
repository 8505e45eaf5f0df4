package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener
import kotlin.Unit

/**
 * Reports the given exception to the listener as a registration failure.
 */
class RewardsConnectFailureNotifier(
    val listener: RewardsConnectRegistrationListener,
    val exception: Exception,
) : Function0<Unit> {
    override fun invoke() {
        // The original exception is wrapped once more before being handed over, so it is reached
        // as the cause of the cause.
        listener.onFailure(RewardsConnectRegistrationFailureException(Exception(exception)))
    }
}
