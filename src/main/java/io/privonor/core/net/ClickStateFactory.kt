package io.privonor.core.net

import io.privonor.storage.Storage

object ClickStateFactory : () -> ClickState {
    /**
     * Creates a fresh ClickState from the locator's storage and login state.
     */
    override fun invoke() = ClickState(
        ServiceLocator.lazyStorage.value as Storage,
        ServiceLocator.lazyLoginState.value as LoginState
    )
}
