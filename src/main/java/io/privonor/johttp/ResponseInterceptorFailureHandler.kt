package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles failures from an async response interceptor.
 * CAS guard ensures only the first completion (success or failure) takes effect.
 */
class ResponseInterceptorFailureHandler(
    val completed: AtomicBoolean,
    val failure: AtomicReference<Exception?>,
    val client: JoHttp,
    val timeoutTask: ResponseInterceptorTimeoutTask,
    val latch: CountDownLatch
) : (Exception) -> Unit {

    override fun invoke(e: Exception) {
        // Any later success or timeout finds the flag already set and is ignored.
        if (completed.compareAndSet(false, true)) {
            failure.set(e)
            // The timeout no longer needs to run.
            client.executor.cpu.remove(timeoutTask)
            latch.countDown()
        }
    }
}
