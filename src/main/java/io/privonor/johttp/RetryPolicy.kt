/*
 * Retry settings: an attempt limit, a predicate on attempt number and error, and a per-attempt
 * backoff delay.
 */
package io.privonor.johttp

import io.privonor.utils.Time

data class RetryPolicy(val maxAttempts: Int = 1,
                       val shouldRetry: (Int, HttpError) -> Boolean = RetryableErrorPredicate,
                       val backoff: (Int) -> Time = ExponentialBackoffDelay) {
    companion object {
        val None = RetryPolicy(maxAttempts = 1)
        /**
         * Only the count is set; the predicate and backoff keep their defaults.
         */
        fun exponential(maxAttempts: Int) = RetryPolicy(maxAttempts)
    }
}
