/*
 * Wraps an HTTP failure of the registration finish request in a PasskeyException with a fixed
 * message and the HttpError as cause.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

class RegistrationFinishFailureHandler(
    val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(e: HttpError) {
        onFailure.invoke(PasskeyException(message = "Registration finish request failed", cause = e))
    }
}
