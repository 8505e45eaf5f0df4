/*
 * Asks the call to schedule the next attempt, one past this one, passing both callbacks through
 * unchanged.
 */
package io.privonor.johttp

class RetryAttemptTask<T : Any>(
    val call: Call<T>,
    val attempt: Int,
    val onSuccess: ((Response<T>) -> Unit)?,
    val onError: ((HttpError) -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        call.scheduleAttempt(attempt + 1, onSuccess, onError)
    }
}
