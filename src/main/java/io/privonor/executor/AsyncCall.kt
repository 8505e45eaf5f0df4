/*
 * Turns a callback-style registration into one outcome bounded by a timeout. Callers chain the
 * builder methods, then call register, which schedules a timeout on the cpu executor and runs the
 * registration on runExecutor (io unless changed). Success, failure and timeout each post their
 * notifier to dispatchExecutor (cpu unless changed).
 */
package io.privonor.executor

import io.privonor.utils.Time
import java.util.concurrent.atomic.AtomicBoolean

internal class AsyncCall<R : Any>(internal val scope: JoExecutorScope, internal val timeout: Time) {
    var successCallback: ((R) -> Unit)? = null
    var failureCallback: ((Exception) -> Unit)? = null
    var timeoutCallback: (() -> Unit)? = null
    var runExecutor  = scope.io
    var dispatchExecutor = scope.cpu

    fun runOn(executor: JoExecutor) = apply { runExecutor = executor }

    fun dispatchOn(executor: JoExecutor) = apply { dispatchExecutor = executor }

    fun onSuccess(cb: (R) -> Unit) = apply { successCallback = cb }

    fun onFailure(cb: (Exception) -> Unit) = apply { failureCallback = cb }

    fun onTimeout(cb: () -> Unit) = apply { timeoutCallback = cb }

    fun register(register: ((R) -> Unit, (Exception) -> Unit) -> Unit): Cancellable {
        // This flag is shared by both callbacks, the timeout and the returned cancellable. The
        // first compareAndSet from false to true wins, and every later outcome returns early.
        val done = AtomicBoolean(false)
        val timeoutTask = Runnable { onTimeoutFired(done, this) }
        scope.cpu.schedule(timeout, TimeoutTask(timeoutTask))
        val successCallback = SuccessCallback(done, this, timeoutTask)
        val failureCallback = FailureCallback(done, this, timeoutTask)
        runExecutor(RegisterTask(register, successCallback, failureCallback))
        return RegisterCancellable(done, this, timeoutTask)
    }

    companion object {
        private fun <R : Any> onTimeoutFired(done: AtomicBoolean, call: AsyncCall<R>) {
            if (!done.compareAndSet(false, true)) return
            call.dispatchExecutor(TimeoutNotifier(call))
        }
    }
}
