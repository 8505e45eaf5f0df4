package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles successful responses from an async response interceptor.
 * CAS guard ensures only the first completion (success or failure) takes effect.
 */
class ResponseInterceptorSuccessHandler(
    val completed: AtomicBoolean,
    val result: AtomicReference<RawResponse?>,
    val client: JoHttp,
    val timeoutTask: ResponseInterceptorTimeoutTask,
    val latch: CountDownLatch
) : (RawResponse) -> Unit {

    override fun invoke(r: RawResponse) {
        // Only the first of success, failure or timeout may store a result and release the waiting
        // thread.
        if (completed.compareAndSet(false, true)) {
            result.set(r)
            // The queued timeout is dropped after a result is stored.
            client.executor.cpu.remove(timeoutTask)
            latch.countDown()
        }
    }
}
