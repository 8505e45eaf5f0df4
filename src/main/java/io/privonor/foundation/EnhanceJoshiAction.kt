package io.privonor.foundation

/**
 * Calls enhanceJoshi on the client's http instance with [JoshiEnhancer].
 */
internal class EnhanceJoshiAction(
    private val service: PasskeyClient2
) : () -> Any {
    /**
     * The result of enhanceJoshi is returned to the caller unchanged.
     */
    override fun invoke(): Any = service.joHttp.enhanceJoshi(JoshiEnhancer)
}
