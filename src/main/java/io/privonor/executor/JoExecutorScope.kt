package io.privonor.executor

import io.privonor.utils.Time
import io.privonor.utils.isMainThread
import java.io.InterruptedIOException
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.math.max

class JoExecutorScope private constructor(
    private val cpuExecutor: JoExecutor,
    private val ioExecutor: JoExecutor,
    private val uiExecutor: JoExecutor,
) {

    fun cpu(task: () -> Unit) = cpuExecutor.execute { task() }
    fun io(task: () -> Unit) = ioExecutor.execute { task() }
    val cpu: JoExecutor get() = cpuExecutor
    val io: JoExecutor get() = ioExecutor
    val ui: JoExecutor get() = uiExecutor
    fun ui(task: () -> Unit) = uiExecutor.execute { task() }

    fun cpu(delay: Time, task: () -> Unit) {
        cpuExecutor.schedule(delay, task)
    }

    fun io(delay: Time, task: () -> Unit) {
        ioExecutor.schedule(delay, task)
    }

    fun ui(delay: Time, task: () -> Unit) {
        uiExecutor.schedule(delay, task)
    }

    /**
     * Schedules a task to run on the IO thread pool and a timeout watchdog on the CPU executor.
     * The watchdog never blocks an IO thread — if the timeout fires before the task completes,
     * it cancels the IO future when [cancelOnTimeout] is set and invokes the optional [onTimeout].
     *
     * @param timeout Maximum time to wait before timing out.
     * @param cancelOnTimeout Whether to cancel the IO task (send interrupt) when timeout fires.
     * @param onTimeout Optional callback invoked when timeout occurs (e.g. state cleanup).
     * @param task Work to execute on the IO thread pool.
     */
    fun ioWithTimeout(
        timeout: Time,
        cancelOnTimeout: Boolean = false,
        onTimeout: (() -> Unit)? = null,
        task: () -> Unit
    ) {
        val interruptibleTask = InterruptibleTask(task)
        // Only the interruptible wrapper swallows interrupts. Without cancellation the raw task
        // runs, and its exceptions reach the executor's error reporting.
        val taskToRun: () -> Unit = if (cancelOnTimeout) interruptibleTask else task
        val future = ioExecutor.submit(Runnable { taskToRun() })
        // This cpu executor is built with a single thread, so a slow onTimeout delays every other
        // cpu task.
        cpuExecutor.schedule(timeout, TimeoutCanceller(future, cancelOnTimeout, onTimeout))
    }

    /**
     * Runs [task] on the IO pool and waits for its result, with a hard [timeout] enforced
     * by the caller's thread (`future.get(timeout)`).
     *
     * Returns `Result.success(R)` on completion, `Result.failure(TimeoutException)` on timeout,
     * or `Result.failure(cause)` on exception. Must not be called from the UI thread.
     */
    fun <R> ioWithTimeoutBlocking(
        timeout: Time,
        cancelOnTimeout: Boolean = true,
        task: () -> R,
    ): Result<R> {
        // Blocking on future.get here could freeze the UI for the whole timeout.
        check(!isMainThread()) {
            "ioWithTimeoutBlocking must not be called from the UI thread"
        }
        val callable: Callable<R> = if (cancelOnTimeout) {
            Callable { callInterruptibly(task) }
        } else {
            Callable { task() }
        }
        // A shut-down executor rejects the task, and that is returned as a failure instead of
        // being thrown.
        val future: Future<R> = try {
            ioExecutor.submit(callable)
        } catch (e: RejectedExecutionException) {
            return Result.failure(e)
        }
        return try {
            Result.success(future.get(timeout.toMillis(), TimeUnit.MILLISECONDS))
        } catch (e: TimeoutException) {
            // Without cancellation the task keeps running after the caller has already got its
            // timeout failure.
            if (cancelOnTimeout) future.cancel(true)
            Result.failure(e)
        } catch (e: CancellationException) {
            Result.failure(e)
        } catch (e: InterruptedException) {
            // The CALLER's thread was interrupted while waiting for the future — not the IO
            // worker being interrupted. Restore the interrupt flag so the caller can observe
            // it, and propagate the InterruptedException as a failure.
            Thread.currentThread().interrupt()
            Result.failure(e)
        } catch (e: ExecutionException) {
            // The task's own exception is unwrapped, so callers see the original error and not
            // ExecutionException.
            Result.failure(e.cause ?: e)
        }
    }

    fun shutdown() {
        cpuExecutor.shutdown()
        ioExecutor.shutdown()
        uiExecutor.shutdown()
    }

    companion object {
        /**
         * Runs [task], restoring the interrupt flag and rethrowing an interruption as a
         * [CancellationException].
         */
        private fun <R> callInterruptibly(task: () -> R): R = try {
            task()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            // Interruption becomes a CancellationException, which reaches the caller wrapped in
            // ExecutionException and is unwrapped as the failure.
            throw CancellationException("Interrupted").apply { initCause(e) }
        } catch (e: InterruptedIOException) {
            Thread.currentThread().interrupt()
            throw CancellationException("Interrupted I/O").apply { initCause(e) }
        }

        fun create(
            name: String,
            ioThreadsCount: Int = max(2, Runtime.getRuntime().availableProcessors()),
            onError: (type: JoExecutor.Type, thread: String, error: Throwable) -> Unit
        ): JoExecutorScope {
            val cpuFactory = ThreadFactories.namedThreadFactory("$name-cpu")
            val ioFactory = ThreadFactories.namedThreadFactory("$name-io")
            val uiName = "$name-ui"

            val cpu = JoExecutor(CpuType, 1, onError).apply { threadFactory = cpuFactory }

            val io = JoExecutor(IoType, ioThreadsCount, onError).apply { threadFactory = ioFactory }

            // The UI executor reports errors under the UI type with the configured name, not under
            // the type it passed in.
            val ui = MainThreadExecutor(errorHandlerWithUiThreadName(onError, uiName))

            return JoExecutorScope(cpu, io, ui)
        }
    }
}
