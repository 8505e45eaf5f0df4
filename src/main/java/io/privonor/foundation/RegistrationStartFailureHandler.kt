/*
 * Logs a warning with both the registration and repository tags. It then passes the raw HttpError,
 * unwrapped, to the failure callback.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

class RegistrationStartFailureHandler(
    val client: LoginApiAdapter,
    val onFailure: RegistrationFailureCallback,
) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        client.logger?.warn("Registration start failed")?.withTag(LogTags.REGISTRATION_TAG, LogTags.REPOSITORY_TAG)?.withError(error)?.log()
        onFailure.invoke(error)
    }
}
