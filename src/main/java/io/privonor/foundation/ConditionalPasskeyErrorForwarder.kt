package io.privonor.foundation

import io.privonor.passkey.PasskeyException

// Passes the error on only while the state still allows it.
class ConditionalPasskeyErrorForwarder(
    val condition: ActivityDebounceState,
    val action: (PasskeyException) -> Unit,
) : (PasskeyException) -> Unit {
    /**
     * The error reaches action only when cancel returns true, otherwise it is dropped silently.
     */
    override fun invoke(error: PasskeyException) {
        if (condition.cancel()) {
            action.invoke(error)
        }
    }
}
