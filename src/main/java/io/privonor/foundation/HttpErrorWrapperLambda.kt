/*
 * Wraps an HTTP failure in an HttpRequestException and hands it to the flush failure callback.
 */
package io.privonor.foundation

import io.privonor.johttp.HttpError

internal class HttpErrorWrapperLambda(
    private val callback: FlushFailureForwarder
) : (HttpError) -> Unit {

    override fun invoke(error: HttpError) {
        callback(HttpRequestException(error))
    }
}
