package io.privonor.johttp

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

internal class RequestCompletionWatcher(
    val completed: AtomicBoolean,
    val result: AtomicReference<Request>,
    val http: JoHttp,
    val cancelTask: InterceptorTimeoutTask,
    val latch: CountDownLatch,
) : (Request) -> Unit {
    // Only the first completion is taken; it drops the pending timeout task and releases the waiter.
    internal fun complete(req: Request) {
        if (completed.compareAndSet(false, true)) {
            result.set(req)
            http.executor.cpu.remove { cancelTask() }
            latch.countDown()
        }
    }

    override fun invoke(req: Request) {
        complete(req)
    }
}
