/*
 * Wraps each Exception as a PasskeyException cause and hands it to a forwarder that may drop it.
 */
package io.privonor.foundation

import io.privonor.passkey.PasskeyException

class ExceptionToPasskeyErrorMapper(
    val callback: ConditionalPasskeyErrorForwarder,
) : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        callback.invoke(PasskeyException(cause = e))
    }
}
