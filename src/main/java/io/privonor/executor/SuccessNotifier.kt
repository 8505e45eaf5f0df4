/*
 * Hands the result to the call's success callback, if one is set.
 */
package io.privonor.executor

internal class SuccessNotifier<R : Any>(private val call: AsyncCall<R>, private val result: R) :
    () -> Unit {
    override fun invoke() {
        call.successCallback?.invoke(result)
    }
}
