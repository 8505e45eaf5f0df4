/*
 * Adds the given click registrar to the request registry when invoked.
 */
package io.privonor.core.net

internal class RegistrationCallbackAdder(private val callback: ClickRegistrar) : () -> Unit {
    override fun invoke() {
        RequestRegistry.addRequest(callback)
    }
}
