package io.privonor.core.net

import android.app.Activity

class LoginFallbackAction(
        private val session: PasskeyDependencies,
        private val activity: Activity,
        private val userName: String,
        private val appKey: String,
        private val callback: LoginRegistrationListener
    ) : (Exception) -> Unit {
        /**
         * A failed login is not passed to the callback; registration is tried instead with the
         * same user name and app key.
         */
        override fun invoke(loginError: Exception) {
            LoggerHolder.logger.value
                .trace("User login attempt failed. Falling back to registration...")
                .withTag(LogTags.registrationTag)
                .withError(loginError)
                .log()

            with(session) {
                passkey.register(
                    activity,
                    userName,
                    appKey,
                    passkeyHolder.data?.uuid,
                    PasskeyCreatedHandler(session),
                    UserRegisteredHandler(session, callback),
                    RegistrationFailureHandler(callback)
                )
            }
        }
    }
