/*
 * Runs scheduled work on a fixed-size pool and reports failures to errorHandler after each task
 * ends. A failure is reported whether the task threw directly or its Future holds it. The schedule
 * overload turns a Time delay into milliseconds and wraps the lambda in a Runnable, so that
 * lambda's failures also reach afterExecute.
 */
package io.privonor.executor

import io.privonor.utils.Time
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

public abstract class ErrorReportingScheduledExecutor(
    corePoolSize: Int,
    val errorHandler: ErrorLogger,
) : ScheduledThreadPoolExecutor(corePoolSize) {

    /**
     * Runs on the worker thread after every task; the base hook is called first so the pool's own
     * handling still happens.
     */
    public final override fun afterExecute(runnable: Runnable, throwable: Throwable?) {
        super.afterExecute(runnable, throwable)

        var error = throwable
        // Futures keep their failure inside; pull it out of finished ones.
        if (error == null && runnable is Future<*>) {
            try {
                // Only a finished Future is read, so get returns at once instead of waiting on the
                // worker thread.
                if (runnable.isDone) {
                    runnable.get()
                }
            } catch (e: CancellationException) {
                error = e
            } catch (e: ExecutionException) {
                // The task's own exception is reported rather than its wrapper; if the wrapper
                // carries no cause, nothing is reported.
                error = e.cause
            } catch (_: InterruptedException) {
                // Catching the interrupt clears the thread's flag, so it is set again; no error is
                // reported in this case.
                Thread.currentThread().interrupt()
            }
        }
        if (error != null) {
            // If the handler itself throws, that exception is printed to standard error so it does
            // not leave afterExecute.
            try {
                errorHandler(error)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    public open fun schedule(delay: Time, task: () -> Unit) {
        super.schedule(Runnable { runTask(task) }, delay.toMillis(), TimeUnit.MILLISECONDS)
    }

    private companion object {
        private inline fun runTask(task: () -> Unit) {
            task()
        }
    }
}
