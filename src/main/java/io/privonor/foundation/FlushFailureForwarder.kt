package io.privonor.foundation

/**
 * Callback to forward the failure to the caller
 */
internal class FlushFailureForwarder(
    private val handler: (HttpRequestException) -> Any
) : (HttpRequestException) -> Any {
    /**
     * Wraps the handler so the failure reaches the caller with the same exception.
     */
    override fun invoke(e: HttpRequestException) {
        handler.invoke(e)
    }
}
