/*
 * Adapts an exception into a reset failure for the listener. Only the message, which may be null,
 * is passed on; the original exception is not.
 */
package io.privonor.core.net

import io.privonor.sdk.connect.RewardsConnectResetFailureException
import io.privonor.sdk.connect.RewardsConnectResetListener

internal class ResetFailureHandler(
    private val listener: RewardsConnectResetListener,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        listener.onFailure(RewardsConnectResetFailureException(error.message))
    }
}
