/*
 * Delivers a result for an AsyncCall only when no outcome came first. It asks cpu to drop the
 * timeout task, then posts a SuccessNotifier to dispatchExecutor.
 */
package io.privonor.executor

import java.util.concurrent.atomic.AtomicBoolean

internal class SuccessCallback<R : Any>(
    private val done: AtomicBoolean,
    private val call: AsyncCall<R>,
    private val timeoutTask: Runnable
) :
    (R) -> Unit {

    override fun invoke(result: R) {
        if (!done.compareAndSet(false, true)) return
        call.scope.cpu.remove(timeoutTask)
        call.dispatchExecutor(SuccessNotifier(call, result))
    }
}
