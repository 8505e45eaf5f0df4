package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Handles the request an async request interceptor hands back.
 * CAS guard ensures only the first completion (success, failure or timeout) takes effect.
 */
class RequestInterceptorSuccessHandler(
    val completed: AtomicBoolean,
    val result: AtomicReference<Request?>,
    val client: JoHttp,
    val timeoutTask: InterceptorTimeoutTask,
    val latch: CountDownLatch
) : (Request) -> Unit {

    override fun invoke(r: Request) {
        if (completed.compareAndSet(false, true)) {
            result.set(r)
            client.executor.cpu.remove(timeoutTask)
            latch.countDown()
        }
    }
}
