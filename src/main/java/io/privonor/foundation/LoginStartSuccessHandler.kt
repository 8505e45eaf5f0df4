/*
 * Logs a trace when login start succeeds, then casts the body to LoginStartResponse and gives
 * onResult a LoginOffer built from the session token and expiry. Any other body type throws at the
 * cast.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.LoginStartResponse

/**
 * Function for handling success response after starting login.
 * */
internal class LoginStartSuccessHandler(private val service: PasskeyClient,
                                        private val onResult: LoginOfferAcceptedHandler)
    : (Response) -> Any? {
    override fun invoke(response: Response) {
        service.logger?.trace("Successfully called login start")
            ?.withTag(LogTags.LOGIN_TAG, LogTags.REPOSITORY_TAG)
            ?.log()
        (response.body as LoginStartResponse).run {
            onResult(LoginOffer(session.token, expiresAt))
        }
    }
}
