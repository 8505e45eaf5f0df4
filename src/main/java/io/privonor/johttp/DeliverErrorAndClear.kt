/*
 * Gives the error to the callback if one is set, then clears the call either way.
 */
package io.privonor.johttp

class DeliverErrorAndClear(
    val callback: ((HttpError) -> Unit)?,
    val error: HttpError,
    val call: Call<*>,
) : () -> Unit {
    override fun invoke() {
        callback?.invoke(error)
        call.clear()
    }
}
