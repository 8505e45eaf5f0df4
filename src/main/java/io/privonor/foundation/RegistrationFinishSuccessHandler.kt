/*
 * Logs the server's message together with the registration's rewardsConnectId. It then gives
 * onSuccess a fixed confirmation text, not the server's message.
 */
package io.privonor.foundation

class RegistrationFinishSuccessHandler(
    val manager: PasskeyLoginManager,
    val registration: RegistrationData,
    val onSuccess: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(message: String) {
        manager.logger?.trace("Registration finished successfully.")?.withTag(LogTags.REGISTRATION_TAG)?.withData("RewardsConnectUUID", registration.rewardsConnectId)?.withData("Message", message)?.log()
        onSuccess.invoke("User was successfully registered.")
    }
}
