/*
 * Handles a failed passkey registration by logging the error with its cause, then passing the
 * failure to the listener wrapped in a RewardsConnectRegistrationFailureException.
 */
package io.privonor.core.net

import io.privonor.passkey.PasskeyException
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException

internal class RegistrationFailureHandler(
    private val callback: LoginRegistrationListener,
) : (PasskeyException) -> Unit {
    override fun invoke(e: PasskeyException) {
        val logger = LoggerHolder.logger
        logger.error("User registration failed.")
            .withError(e)
            .log()

        callback.onFailure(RewardsConnectRegistrationFailureException(e))
    }
}
