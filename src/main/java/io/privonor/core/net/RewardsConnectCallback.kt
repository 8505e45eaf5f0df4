/*
 * Forwards a Rewards Connect registration result to the wrapped callback and then closes the
 * timer. It passes true to finish on failure and no argument on success.
 */
package io.privonor.core.net

import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener

class RewardsConnectCallback(val listener: RegistrationCallback, val timer: AsyncTimer) : RewardsConnectRegistrationListener {

    override fun onFailure(e: RewardsConnectRegistrationFailureException) {
        listener.onFailure(e)
        timer.finish(true)
    }

    override fun onSuccess() {
        listener.onSuccess()
        timer.finish()
    }
}
