/*
 * Parameterless callback whose invocation does nothing and returns Unit.
 */
package io.privonor.foundation

object NoOpJob : () -> Unit {
    override fun invoke() {
        // intentionally no-op
    }
}
