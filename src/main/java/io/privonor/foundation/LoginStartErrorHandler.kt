/*
 * Logs a warning tagged for login and repository with the error attached, then passes the error to
 * onFailure. The whole logging chain is skipped when the client has no logger.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

/**
 * Function for handling errors (caused by an error in request).
 * */
internal class LoginStartErrorHandler(private val service: PasskeyClient,
                                         private val onFailure: LoginStartFailureHandler)
    : (HttpError) -> Any? {
    override fun invoke(error: HttpError) {
        service.logger?.warn("Login start failed")
            ?.withTag(LogTags.LOGIN_TAG, LogTags.REPOSITORY_TAG)
            ?.withError(error)
            ?.log()
        onFailure(error)
    }
}
