/*
 * Wraps onError so every report is tagged UiType and named "name (actual thread)", ignoring the
 * incoming type and thread.
 */
package io.privonor.executor

typealias ThreadNamedErrorHandler = (JoExecutor.Type, String, Throwable) -> Unit

internal fun errorHandlerWithUiThreadName(
    onError: (type: JoExecutor.Type, thread: String, error: Throwable) -> Unit,
    name: String,
): (JoExecutor.Type, String, Throwable) -> Unit = { _, _, error ->
    val actualThreadName = Thread.currentThread().name
    onError(UiType, "$name ($actualThreadName)", error)
}
