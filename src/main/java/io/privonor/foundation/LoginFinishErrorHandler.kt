/*
 * On a failed login-finish call, logs a tagged warning with the error if a logger is present, then
 * always forwards the error to onError.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class LoginFinishErrorHandler(
    private val owner: LoginApiAdapter,
    private val onError: LoginFinishFailureHandler
) : (HttpError) -> Unit {

    override fun invoke(error: HttpError) {
        owner.logger?.warn("Login finish failed")
            ?.withTag(LOGIN_TAG, REPOSITORY_TAG)
            ?.withError(error)
            ?.log()
        onError(error)
    }
}
