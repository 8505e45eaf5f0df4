/*
 * After an optional trace log, hands the result field of a successful registration-finish response
 * to onSuccess.
 */
package io.privonor.foundation

import io.privonor.johttp.Response
import io.privonor.passkey.api.RegisterFinishResponse

internal class RegistrationFinishResponseHandler(
    private val owner: LoginApiAdapter,
    private val onSuccess: RegistrationFinishSuccessHandler
) : (Response) -> Unit {

    override fun invoke(response: Response) {
        owner.logger?.trace("Successfully called registration finish")
            ?.withTag(REGISTRATION_TAG, REPOSITORY_TAG)
            ?.log()
        // The body must already be a RegisterFinishResponse, or this cast throws.
        val registrationFinishResponse = response.body as RegisterFinishResponse
        onSuccess(registrationFinishResponse.result)
    }
}
