/*
 * Logs a debug registration entry with the cached passkey uuid, which may be null. It then calls
 * the listener's onSuccess.
 */
package io.privonor.core.net

import kotlin.Unit

class UserRegisteredHandler(val owner: PasskeyDependencies, val callback: LoginRegistrationListener) : (String) -> Unit {
    override fun invoke(value: String) {
        logger.debug("User was successfully registered.").withTag(LogTags.registrationTag)
            .withData("RewardsConnectUUID" to owner.passkeyHolder.passkeyData?.uuid).log()

        callback.onSuccess()
    }

}
