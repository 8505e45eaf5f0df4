/*
 * Turns an HTTP failure of the login finish request into a PasskeyException with a fixed message,
 * keeping the HttpError as cause.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError
import io.privonor.passkey.PasskeyException

class LoginFinishFailureHandler(
    val onFailure: (PasskeyException) -> Unit,
) : (HttpError) -> Unit {
    override fun invoke(error: HttpError) {
        onFailure.invoke(PasskeyException(message = "Login finish request failed", cause = error))
    }
}
