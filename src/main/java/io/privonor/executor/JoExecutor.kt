/*
 * Scheduled executor whose errors reach onError tagged with its type. It can be invoked like a
 * function for immediate or delayed work.
 */
package io.privonor.executor

import io.privonor.utils.Time
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

open class JoExecutor(
    val type: Type,
    size: Int = 1,
    onError: (type: Type, thread: String, error: Throwable) -> Unit
) : ErrorReportingScheduledExecutor(size, ErrorLogger(onError, type)) {

    sealed class Type

    operator fun invoke(task: () -> Unit) {
        execute { task() }
    }

    operator fun invoke(delay: Time, task: () -> Unit) {
        schedule(delay, task)
    }

    private val scheduledTasks = ConcurrentHashMap<() -> Unit, Future<*>>()

    /**
     * Scheduled tasks are remembered until they run, so that remove can drop one that is still
     * waiting.
     */
    override fun schedule(delay: Time, task: () -> Unit) {
        // Entries are keyed by the lambda itself, so scheduling the same instance twice keeps only
        // the newer future. The entry is dropped as the task starts.
        scheduledTasks[task] = schedule(Runnable {
            scheduledTasks.remove(task)
            task()
        }, delay.toMillis(), TimeUnit.MILLISECONDS)
    }

    /**
     * Finds the future by the same lambda instance. cancel(false) leaves a task that is already
     * running uninterrupted, and a missing entry gives false.
     */
    fun remove(task: () -> Unit): Boolean = scheduledTasks.remove(task)?.cancel(false) ?: false

    companion object {
        fun create(
            size: Int,
            label: String,
            onError: (type: Type, thread: String, error: Throwable) -> Unit,
        ): JoExecutor {
            val jo = JoExecutor(CustomExecutorType(label), size, onError)
            jo.threadFactory = ThreadFactories.namedThreadFactory(label)
            return jo
        }
    }
}
