/*
 * Forwards an options success to the listener.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeOptionsListener

internal class OptionsSuccessAction(private val listener: PlaytimeOptionsListener): () -> Unit {
    override fun invoke() {
        listener.onSuccess()
    }
}
