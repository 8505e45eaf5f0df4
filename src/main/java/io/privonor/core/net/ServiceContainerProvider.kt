/*
 * Returns the event manager from the service locator, typed as Any.
 */
package io.privonor.core.net

internal object ServiceContainerProvider : () -> Any {
    override fun invoke(): Any {
        return ServiceLocator.getEventManager()
    }
}
