package io.privonor.core.net

/**
 * Holds the error string from a failed API response.
 */
internal data class ErrorResponse(
    val error: String
)
