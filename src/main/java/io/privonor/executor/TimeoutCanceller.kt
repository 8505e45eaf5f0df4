package io.privonor.executor

import java.util.concurrent.Future

/**
 * Cancels a [java.util.concurrent.Future] (by interrupt) when [cancelOnTimeout] is set and fires
 * an optional timeout handler. If the future has already completed, does nothing.
 */
internal class TimeoutCanceller(
    private val future: Future<*>,
    private val cancelOnTimeout: Boolean,
    private val onTimeout: (() -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        // If the task is already done, neither cancellation nor onTimeout happens, so onTimeout
        // fires at most once and only for unfinished work.
        if (!future.isDone) {
            if (cancelOnTimeout) future.cancel(true)
            onTimeout?.invoke()
        }
    }
}
