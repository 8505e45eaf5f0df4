package io.privonor.core.net

import io.privonor.sdk.PlaytimeInitialisationListener

/**
 * An init listener made of two functions.
 */
class CallbackListener(
    private val onSuccess: () -> Unit,
    private val onFailure: (Exception) -> Unit,
) : PlaytimeInitialisationListener {
    override fun onInitialisationFinished() = onSuccess()

    override fun onInitialisationError(exception: Exception) = onFailure(exception)
}
