/*
 * Checks whether a throwable or any of its causes is an instance of a given class.
 */
package io.privonor.core.net

internal object ThrowableUtils {
    fun isCausedBy(
        throwable: Throwable?,
        expected: Class<out Throwable>
    ): Boolean {
        if (throwable == null) {
            return false
        }
        // Recursion walks the cause chain: an IOException wrapped in a RuntimeException matches
        // IOException at the second step.
        return expected.isInstance(throwable) || isCausedBy(throwable.cause, expected)
    }
}
