/*
 * Reads the call's cancelled value afresh each time the pipeline asks.
 */
package io.privonor.johttp

class CallHandleSupplier(val call: Call<*>) : () -> Any? {
    override fun invoke(): Any? = call.cancelled.get()
}
