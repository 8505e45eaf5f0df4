/*
 * Carries one error string; @JvmField exposes it to Java as a plain field.
 */
package io.privonor.core.net

internal data class ErrorResponse(
    @JvmField val error: String
)
