package io.privonor.core.net

import io.privonor.logger.LogTag

/**
 * An error report of one SDK area (its category): a message, the cause and extra values. It is
 * written to the SDK's log as an error entry.
 */
class ErrorReport(val category: String) {
    var message: String? = null
    var throwable: Throwable? = null
    val values = LinkedHashMap<String, Any?>()

    var cause: Throwable?
        get() = throwable
        set(value) {
            throwable = value
        }

    fun setMessage(message: String?): ErrorReport = apply { this.message = message }

    fun putParam(key: String, value: Any?): ErrorReport = apply { values[key] = value }

    fun addData(key: String, value: Any?): ErrorReport = putParam(key, value)

    fun message(message: String?): ErrorReport = setMessage(message)

    fun event(key: String, value: Any?): ErrorReport = putParam(key, value)

    fun throwable(e: Throwable?): ErrorReport = apply { throwable = e }

    fun report() {
        val entry = LoggerHolder.getLogger().error(message ?: "Error in $category")
            .withTag(LogTag(category))
            .withData(values)
        throwable?.let { entry.withError(it) }
        entry.log()
    }

    fun send() = report()

    companion object {
        @JvmStatic
        fun builder(category: String): ErrorReport = ErrorReport(category)
    }
}

typealias EventBuilder = ErrorReport

fun eventBuilder(category: String, block: ErrorReport.() -> Unit): ErrorReport = ErrorReport(category).apply(block)
