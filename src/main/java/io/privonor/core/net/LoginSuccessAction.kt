package io.privonor.core.net

/**
 * Logs at debug level before notifying the callback of a successful login.
 */
class LoginSuccessAction(private val callback: LoginRegistrationListener) : () -> Unit {
        override fun invoke() {
            LoggerHolder.logger.value.debug("User was successfully logged in.")
                .withTag(LogTags.registrationTag)
                .log()

            callback.onSuccess()
        }

    }
