/*
 * Sends the message of an options failure to the listener.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptionsListener

internal class OptionsErrorHandler(private val listener: PlaytimeOptionsListener) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        // A null error, or an exception with no message, calls nothing; a non-null value that is
        // not an Exception fails the cast.
        val errorMessage = (error as Exception?)?.localizedMessage
        if(errorMessage != null) {
            listener.onError(errorMessage)
        }
    }
}
