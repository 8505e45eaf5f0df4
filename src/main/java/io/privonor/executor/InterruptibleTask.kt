/*
 * Runs a task, absorbing interruption and cancellation; any other exception still propagates to
 * the executor.
 */
package io.privonor.executor

import java.io.InterruptedIOException
import java.util.concurrent.CancellationException

internal class InterruptibleTask(private val task: () -> Unit) : () -> Unit {
    override fun invoke() {
        try {
            task()
        } catch (e: InterruptedException) {
            // Throwing InterruptedException clears the interrupt flag, so it is set again for
            // later code on this thread to see.
            Thread.currentThread().interrupt()
        } catch (e: InterruptedIOException) {
            Thread.currentThread().interrupt()
        } catch (e: CancellationException) {
            // Task cancelled — nothing to do.
        }
    }
}
