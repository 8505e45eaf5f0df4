package io.privonor.core.net

/**
 * Builds the login state over the SDK's storage.
 */
internal object StateProvider : () -> LoginState {
    override fun invoke(): LoginState = LoginState(ServiceLocator.storage.value)
}
