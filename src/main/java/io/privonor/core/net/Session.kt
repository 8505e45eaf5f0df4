package io.privonor.core.net

import android.content.Context
import io.privonor.logger.LogLevel

/**
 * The root logging context of the app's SDK session; tagged contexts hang below it and add their
 * fields to every line.
 */
class Session(val context: Context) : ApiClient {

    override fun getSession(): Session = this

    override fun request(loggerFields: LoggerFields): TaggedLoggerContext = TaggedLoggerContext(this, loggerFields)

    override fun log(message: String, tag: String) = log(tag, message, null, LogLevel.INFO, emptyMap())

    override fun logError(message: String, tag: String, throwables: Throwable) =
        log(tag, message, throwables, LogLevel.ERROR, emptyMap())

    fun log(tag: String, message: String, t: Throwable?, level: LogLevel, fields: Map<String, String>) {
        val text = if (fields.isEmpty()) message else "$message $fields"
        Logger.log(if (level >= LogLevel.ERROR) "e" else "i", tag, text, t)
    }
}
