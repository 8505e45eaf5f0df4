/*
 * Reports an executor rejection to the optional callback, wrapped as HttpError.Unknown, then
 * clears the call even without a callback.
 */
package io.privonor.johttp

import java.util.concurrent.RejectedExecutionException

class DeliverRejectionAndClear(
    val callback: ((HttpError) -> Unit)?,
    val exception: RejectedExecutionException,
    val call: Call<*>,
) : () -> Unit {
    override fun invoke() {
        callback?.invoke(HttpError.Unknown(exception))
        call.clear()
    }
}
