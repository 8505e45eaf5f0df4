/*
 * Creates a JoeLogger that runs on the shared CPU executor. It attaches Logcat output under the
 * playtime tag, filtered by LogItemFilter.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.withLogCatLogging

object LoggerFactory : () -> JoeLogger {
    override fun invoke(): JoeLogger {
        val logger = JoeLogger(
            cpuExecutor = ExecutorHolder.getExecutorScope().cpu
        )
        with(logger) { withLogCatLogging(LogTags.playtimeTag.label, LogItemFilter) }
        return logger
    }
}
