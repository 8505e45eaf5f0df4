/*
 * Accepts every log item when debug is on, and otherwise only items at INFO level or above.
 */
package io.privonor.core.net

import io.privonor.logger.JoeLogger
import io.privonor.logger.LogLevel
import io.privonor.utils.debug

object LogItemFilter : (JoeLogger.LogItem) -> Boolean {
    override fun invoke(item: JoeLogger.LogItem) = debug || item.level >= LogLevel.INFO
}
