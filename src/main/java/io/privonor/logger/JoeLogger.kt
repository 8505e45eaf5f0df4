package io.privonor.logger

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * Structured logger: an entry gets tags, data and an error, and log() hands it to the sinks on the
 * given executor.
 */
class JoeLogger(private val cpuExecutor: Executor) {

    class LogItem(
        val level: LogLevel,
        val message: String,
        val tags: List<LogTag>,
        val data: Map<String, Any?>,
        val error: Throwable?,
    )

    private class Sink(val filter: (LogItem) -> Boolean, val write: (LogItem) -> Unit)

    private val sinks = CopyOnWriteArrayList<Sink>()

    inner class Entry(private val level: LogLevel, private val message: String) {
        private val tags = ArrayList<LogTag>()
        private val data = LinkedHashMap<String, Any?>()
        private var error: Throwable? = null

        fun withTag(vararg tag: LogTag): Entry = apply { tags.addAll(tag) }

        fun withData(vararg values: Pair<String, Any?>): Entry = apply { data.putAll(values) }

        fun withData(values: Map<String, Any?>): Entry = apply { data.putAll(values) }

        fun withError(e: Throwable): Entry = apply { error = e }

        fun log() {
            val item = LogItem(level, message, tags.toList(), data.toMap(), error)
            cpuExecutor.execute {
                for (sink in sinks) {
                    if (sink.filter(item)) sink.write(item)
                }
            }
        }
    }

    fun addSink(filter: (LogItem) -> Boolean, write: (LogItem) -> Unit) {
        sinks.add(Sink(filter, write))
    }

    fun trace(message: String): Entry = Entry(LogLevel.TRACE, message)

    fun debug(message: String): Entry = Entry(LogLevel.DEBUG, message)

    fun info(message: String): Entry = Entry(LogLevel.INFO, message)

    fun warn(message: String): Entry = Entry(LogLevel.WARN, message)

    fun error(message: String): Entry = Entry(LogLevel.ERROR, message)

    fun critical(message: String): Entry = Entry(LogLevel.CRITICAL, message)
}

/**
 * Writes the items the filter lets through to logcat under the given label.
 */
fun JoeLogger.withLogCatLogging(label: String, filter: (JoeLogger.LogItem) -> Boolean) {
    addSink(filter) { item ->
        val text = item.message + (if (item.tags.isEmpty()) "" else " " + item.tags) +
            (if (item.data.isEmpty()) "" else " " + item.data)
        when (item.level) {
            LogLevel.TRACE, LogLevel.DEBUG -> Log.d(label, text, item.error)
            LogLevel.INFO -> Log.i(label, text, item.error)
            LogLevel.WARN -> Log.w(label, text, item.error)
            LogLevel.ERROR, LogLevel.CRITICAL -> Log.e(label, text, item.error)
        }
    }
}
