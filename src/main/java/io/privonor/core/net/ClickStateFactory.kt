/*
 * Builds a new ClickState from the service locator's lazy storage and login state.
 */
package io.privonor.core.net

object ClickStateFactory : () -> ClickState {
    override fun invoke() = ClickState(
        ServiceLocator.lazyStorage.value,
        ServiceLocator.lazyLoginState.value
    )
}
