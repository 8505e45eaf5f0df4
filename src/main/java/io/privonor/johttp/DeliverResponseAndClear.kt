/*
 * Hands the response to the optional callback, then clears the call whether or not a callback
 * exists.
 */
package io.privonor.johttp

class DeliverResponseAndClear<T : Any>(
    val callback: ((Response<T>) -> Unit)?,
    val response: Response<T>,
    val call: Call<T>,
) : () -> Unit {
    override fun invoke() {
        callback?.invoke(response)
        call.clear()
    }
}
