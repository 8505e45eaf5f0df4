package io.privonor.johttp

import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Timeout task for an async response interceptor.
 * If the interceptor times out before completing, a SocketTimeoutException is recorded
 * and the latch is released.
 */
class ResponseInterceptorTimeoutTask(
    val completed: AtomicBoolean,
    val result: AtomicReference<Exception?>,
    val interceptor: AsyncResponseInterceptor,
    val latch: CountDownLatch
) : () -> Unit {

    override fun invoke() {
        // The timeout only wins if no success or failure handler has set the flag yet.
        if (completed.compareAndSet(false, true)) {
            // The stored exception is what the waiter receives, with the configured timeout in
            // milliseconds.
            result.set(SocketTimeoutException("Async response interceptor timed out after ${interceptor.timeout.toMillis()}ms"))
            latch.countDown()
        }
    }
}
