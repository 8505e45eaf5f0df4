/*
 * Inline JoeLogger extensions that run a block. The withErrorReporting variants catch any
 * Exception, pass it to logErrorIfNotIgnored, and then return null or a caller-given default.
 * withErrorReportingIf chooses between that logging path and silently swallowing the exception.
 * withTimedTracing logs start and finish traces with the elapsed time, and on failure it logs an
 * error and rethrows. logErrorIfNotIgnored is @PublishedApi internal so these public inline bodies
 * can call it.
 */
package io.privonor.logger

import io.privonor.utils.now

inline fun <T> JoeLogger.withErrorReporting(
    ignoredErrors: List<Class<out Exception>> = emptyList(),
    tags: Array<LogTag>,
    block: () -> T?
): T? {
    return try {
        block()
    } catch (e: Exception) {
        logErrorIfNotIgnored(e, ignoredErrors, tags)
        null
    }
}

inline fun <T> JoeLogger.withErrorReportingIf(
    logErrors: Boolean,
    block: () -> T?
): T? {
    return if (logErrors) {
        // Passes no tags and no ignored classes, so every caught exception is logged.
        withErrorReporting(tags = emptyArray(), block = block)
    } else {
        try {
            block()
        } catch (e: Exception) {
            null
        }
    }
}

inline fun <T> JoeLogger.withErrorReporting(
    defaultReturnValue: T,
    ignoredErrors: List<Class<out Exception>> = emptyList(),
    tags: Array<LogTag>,
    block: () -> T
): T {
    return try {
        block()
    } catch (e: Exception) {
        logErrorIfNotIgnored(e, ignoredErrors, tags)
        defaultReturnValue
    }
}

inline fun <T> JoeLogger.withTimedTracing(
    name: String,
    tags: Array<LogTag>,
    data: (T) -> Map<String, Any?> = { emptyMap() },
    block: () -> T
): T {
    // The same startTime feeds all three records, so each TotalTime is measured from one instant.
    val startTime = now()
    trace("$name was started")
        .withTag(*tags)
        .withData(
            mapOf("StartTime" to startTime)
        )
        .log()

    return try {
        val returnValue = block()

        trace("$name was finished")
            .withTag(*tags)
            .withData(data(returnValue) + mapOf(
                "StartTime" to startTime,
                "TotalTime" to now().minus(startTime)
            ))
            .log()

        returnValue
    } catch (e: Exception) {
        // data is not called here, because there is no return value to pass to it.
        error("$name was finished with an error")
            .withTag(CommonTags.unknown)
            .withTag(*tags)
            .withData(
                mapOf(
                    "StartTime" to startTime,
                    "TotalTime" to now().minus(startTime)
                )
            )
            .withError(e)
            .log()
        // Unlike withErrorReporting, the exception is rethrown after logging.
        throw e
    }
}

// Logs [e] unless it is an instance of one of the [ignoredErrors] classes.
@PublishedApi
internal fun JoeLogger.logErrorIfNotIgnored(
    e: Exception,
    ignoredErrors: List<Class<out Exception>>,
    tags: Array<LogTag>
) {
    ignoredErrors.forEach {
        // isAssignableFrom also matches subclasses, so ignoring IOException skips
        // FileNotFoundException too. The return inside the inline forEach exits the whole
        // function, not just the lambda.
        if (it.isAssignableFrom(e.javaClass)) {
            return
        }
    }
    error("Unknown error happened")
        .withTag(CommonTags.unknown)
        .withTag(*tags)
        .withError(e)
        .log()
}
