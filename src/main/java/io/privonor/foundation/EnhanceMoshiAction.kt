package io.privonor.foundation

/**
 * Calls enhanceMoshi on the client's http instance with [MoshiEnhancer].
 */
internal class EnhanceMoshiAction(
    private val service: LoginApiAdapter
) : () -> Any {
    /**
     * The result of enhanceMoshi is returned to the caller unchanged.
     */
    override fun invoke(): Any = service.joHttp.enhanceMoshi(MoshiEnhancer)
}
