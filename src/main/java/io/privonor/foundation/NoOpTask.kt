package io.privonor.foundation

/**
 * Completion callback that does nothing, passed to flush.
 */
internal object NoOpTask : () -> Unit {
    // Intentionally does nothing
    override fun invoke() = Unit
}
