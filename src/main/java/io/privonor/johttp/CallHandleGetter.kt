/*
 * Returns the call's current cancelled value on each invocation, not a snapshot.
 */
package io.privonor.johttp

class CallHandleGetter(val call: Call<*>) : () -> Any? {
    override fun invoke(): Any? = call.cancelled.get()
}
