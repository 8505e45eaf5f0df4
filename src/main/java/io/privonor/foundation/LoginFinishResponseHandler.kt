/*
 * Turns a successful login-finish response into a LoginFinish of its tokens and user for
 * onSuccess, after an optional trace log.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.LoginFinish
import io.privonor.passkey.api.LoginFinishResponse

internal class LoginFinishResponseHandler(
    private val owner: LoginApiAdapter,
    private val onSuccess: LoginFinishSuccessHandler
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        owner.logger?.trace("Successfully called login finish")
            ?.withTag(LOGIN_TAG, REPOSITORY_TAG)
            ?.log()

        // The body must already be a LoginFinishResponse; any other type makes this cast throw.
        val loginFinishResponse = response.body as LoginFinishResponse
        val loginFinish = LoginFinish(
            tokens = loginFinishResponse.tokens,
            user = loginFinishResponse.user
        )
        onSuccess(loginFinish)
    }
}
