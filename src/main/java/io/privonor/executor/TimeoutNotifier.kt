/*
 * Reports a timeout through timeoutCallback when one is set; otherwise it sends failureCallback a
 * TimeoutException naming the timeout in milliseconds.
 */
package io.privonor.executor

import java.util.concurrent.TimeoutException

internal class TimeoutNotifier(private val call: AsyncCall<*>) : () -> Unit {
    override fun invoke() {
        if (call.timeoutCallback != null) {
            call.timeoutCallback?.invoke()
            return
        }
        call.failureCallback?.invoke(
            TimeoutException("Timed out after ${call.timeout.toMillis()}ms")
        )
    }
}
