/*
 * An ApiClient that logs through a parent session and attaches a fixed set of logger fields to
 * every entry. request creates a child context whose fields are this context's plus the given
 * ones, on the same parent.
 */
package io.privonor.core.net

import io.privonor.logger.LogLevel

class TaggedLoggerContext(
    ctx: ApiClient,
    loggerFields: LoggerFields
) : ApiClient {
    val fields: LoggerFields = LoggerFields(loggerFields)
    /**
     * Read once at construction, so later changes to ctx's session are not seen.
     */
    val parent = ctx.getSession()

    override fun getSession(): Session {
        return parent
    }

    override fun log(tag: String, message: String) {
        // Every message is logged at ERROR level, including those sent through plain log.
        parent.log(
            tag,
            message,
            null,
            LogLevel.ERROR,
            fields.fields
        )
    }

    override fun logError(
        tag: String,
        message: String,
        t: Throwable
    ) {
        parent.log(tag, message, t, LogLevel.ERROR, fields.fields)
    }

    override fun request(fields: LoggerFields): TaggedLoggerContext {
        val newFields = LoggerFields()
        for (entry in this.fields.fields.entries) {
            newFields.putField(entry.key, entry.value)
        }
        // The argument's fields are put after this context's, so for a shared key its value is put
        // last.
        for (entry in fields.fields.entries) {
            newFields.putField(entry.key, entry.value)
        }
        return TaggedLoggerContext(parent, newFields)
    }
}
