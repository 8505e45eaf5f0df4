package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles failures from an async request interceptor.
 * CAS guard ensures only the first completion (success or failure) takes effect.
 * On failure: records the exception, cancels the timeout task, and signals the latch.
 */
class InterceptorFailureHandler(
    val completed: AtomicBoolean,
    val failure: AtomicReference<Exception?>,
    val client: JoHttp,
    val timeoutTask: InterceptorTimeoutTask,
    val latch: CountDownLatch
) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        // Success, failure and timeout share one flag, so whichever sets it first is the only one
        // to write a result and release the latch.
        if (completed.compareAndSet(false, true)) {
            failure.set(e)
            // Removing the pending timeout keeps it from lingering once the interceptor has
            // already failed.
            client.executor.cpu.remove(timeoutTask)
            latch.countDown()
        }
    }
}
