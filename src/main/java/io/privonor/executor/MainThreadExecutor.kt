/*
 * Runs commands and delayed tasks on the Android main thread through one Handler bound to the main
 * Looper. Any Throwable they raise is caught and passed to errorHandler instead of leaving the
 * posted message.
 */
package io.privonor.executor

import android.os.Handler
import android.os.Looper
import io.privonor.utils.Time

public class MainThreadExecutor(
    onError: ThreadNamedErrorHandler,
) : JoExecutor(UiType, onError = onError) {

    val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post {
            runCommandSafely(command, this)
        }
    }

    override fun schedule(delay: Time, task: () -> Unit) {
        // The Time delay is converted to milliseconds for postDelayed, and the task then runs on
        // the main thread.
        handler.postDelayed({
            runTaskSafely(task, this)
        }, delay.toMillis())
    }

    private companion object {
        private inline fun runCommandSafely(command: Runnable, executor: MainThreadExecutor) {
            try {
                command.run()
            } catch (error: Throwable) {
                executor.errorHandler.invoke(error)
            }
        }

        private inline fun runTaskSafely(task: () -> Unit, executor: MainThreadExecutor) {
            try {
                task()
            } catch (error: Throwable) {
                executor.errorHandler.invoke(error)
            }
        }
    }
}
