/*
 * Passes each executor error to onError with this executor's type and the current thread name,
 * printing the stack trace first when debug is set.
 */
package io.privonor.executor

import io.privonor.utils.debug

class ErrorLogger(
    private val onError: (type: JoExecutor.Type, thread: String, error: Throwable) -> Unit,
    private val type: JoExecutor.Type
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        if (debug) {
            error.printStackTrace()
        }
        onError(type, Thread.currentThread().name, error)
    }
}
