package io.privonor.foundation

/**
 * Callback that does nothing, for when no action is needed.
 */
internal object NoOpAction : () -> Unit {
    // Intentionally does nothing
    override fun invoke() = Unit
}
