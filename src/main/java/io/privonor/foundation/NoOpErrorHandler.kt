/*
 * Error callback that ignores any HttpRequestException it is given.
 */
package io.privonor.foundation

object NoOpErrorHandler : (HttpRequestException) -> Unit {
    // no-op implementation
    override fun invoke(error: HttpRequestException) {}
}
