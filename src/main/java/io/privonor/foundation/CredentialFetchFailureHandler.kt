/*
 * If the manager has a logger, logs the failed credential fetch with the offer's request and the
 * error. It then forwards the same error to onFailure either way.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

class CredentialFetchFailureHandler(
    val manager: PasskeyLoginManager,
    val offer: LoginOffer,
    val onFailure: (PasskeyException) -> Unit,
) : (PasskeyException) -> Unit {
    override fun invoke(error: PasskeyException) {
        manager.logger?.error("Getting credential failed")?.withTag(LogTags.LOGIN_TAG)?.withData("Request", offer.request)?.withError(error)?.log()
        onFailure.invoke(error)
    }
}
