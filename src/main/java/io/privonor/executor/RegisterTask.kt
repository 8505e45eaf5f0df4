/*
 * Runs the registration with both callbacks, turning an exception thrown by the registration
 * itself into a failureCallback call.
 */
package io.privonor.executor

internal class RegisterTask<R : Any>(
    private val register: ((R) -> Unit, (Exception) -> Unit) -> Unit,
    private val successCallback: (R) -> Unit,
    private val failureCallback: (Exception) -> Unit,
) : () -> Unit {
    override fun invoke() {
        try {
            register(successCallback, failureCallback)
        } catch (e: Exception) {
            failureCallback(e)
        }
    }

}
