/*
 * Delivers a failure for an AsyncCall only if no outcome came first. It asks cpu to drop the
 * timeout task, then posts a FailureNotifier to dispatchExecutor.
 */
package io.privonor.executor

import java.util.concurrent.atomic.AtomicBoolean

internal class FailureCallback<R : Any>(
    private val done: AtomicBoolean,
    private val call: AsyncCall<R>,
    private val timeoutTask: Runnable
) :
    (Exception) -> Unit {

    override fun invoke(error: Exception) {
        if (!done.compareAndSet(false, true)) return
        call.scope.cpu.remove(timeoutTask)
        call.dispatchExecutor(FailureNotifier(call, error))
    }
}
