/*
 * Returns the shared ClickState held lazily by the service locator, not a new one.
 */
package io.privonor.core.net

object ClickStateProvider : () -> ClickState {
    override fun invoke() = ServiceLocator.lazyClickState.value
}
