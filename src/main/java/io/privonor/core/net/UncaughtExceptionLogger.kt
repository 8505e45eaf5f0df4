/*
 * Handles errors that escape executor tasks: it logs each one at critical level with the executor
 * type and thread name attached, along with the throwable.
 */
package io.privonor.core.net

import io.privonor.executor.JoExecutor
import io.privonor.logger.JoeLogger

internal object UncaughtExceptionLogger : Function3<JoExecutor.Type, String, Throwable, Unit> {
    override fun invoke(
        type: JoExecutor.Type,
        threadName: String,
        error: Throwable
    ) {
        LoggerHolder.getLogger().critical("Uncaught exception in executor scope")
            .withData(
                "Type" to type,
                "Name" to threadName
            )
            .withError(error)
            .log()

    }
}
