/*
 * On a failed registration-finish call, logs a warning tagged for registration and repository with
 * the error if a logger exists, then always calls onError.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class RegistrationFinishErrorHandler(
    private val owner: LoginApiAdapter,
    private val onError: RegistrationFinishFailureHandler
) : (HttpError) -> Unit {

    override fun invoke(error: HttpError) {
        owner.logger?.warn("Registration finish failed")
            ?.withTag(REGISTRATION_TAG, REPOSITORY_TAG)
            ?.withError(error)
            ?.log()
        onError(error)
    }
}
