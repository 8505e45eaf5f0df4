package io.privonor.johttp

import java.net.SocketTimeoutException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Timeout task for an async request interceptor.
 * If the interceptor times out before completing, a SocketTimeoutException is recorded
 * and the latch is released.
 */
class InterceptorTimeoutTask(
    val completed: AtomicBoolean,
    val result: AtomicReference<Exception?>,
    val interceptor: AsyncRequestInterceptor,
    val latch: CountDownLatch
) : () -> Unit {

    override fun invoke() {
        // Losing this race means a handler already stored a result, so a late timeout changes
        // nothing.
        if (completed.compareAndSet(false, true)) {
            // The timeout is reported as a socket timeout, so waiters treat it like a network
            // timeout.
            result.set(SocketTimeoutException("Async interceptor timed out after ${interceptor.timeout.toMillis()}ms"))
            latch.countDown()
        }
    }
}
