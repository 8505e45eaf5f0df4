/*
 * Creates thread factories that name threads prefix-N, each factory with its own atomic counter
 * starting at 1: prefix worker gives worker-1, then worker-2.
 */
package io.privonor.executor

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

public object ThreadFactories {
    public fun namedThreadFactory(prefix: String): ThreadFactory {
        val index = AtomicInteger(1)
        return ThreadFactory { runnable -> createNamedThread(prefix, index, runnable) }
    }

    public fun createNamedThread(
        prefix: String,
        index: AtomicInteger,
        runnable: Runnable,
    ): Thread {
        return Thread(runnable, "$prefix-${index.getAndIncrement()}")
    }
}
