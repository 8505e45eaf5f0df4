package io.privonor.core.net

/**
 * Reports an uncaught exception that comes from the SDK's own code, then hands every uncaught
 * exception on to the handler that was installed before.
 */
class CrashHandler(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, error: Throwable) {
        try {
            if (error.stackTrace.any { it.className.startsWith("io.privonor.") }) {
                val report = ErrorReport("crash")
                report.message = "Uncaught exception in thread ${thread.name}"
                report.throwable = error
                report.report()
            }
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)
        }
        previous?.uncaughtException(thread, error)
    }
}
