package io.privonor.johttp

/** Predicate: retry on 5xx HTTP errors, timeouts, network failures and unknown errors.
 *  Does NOT retry on other HTTP status codes. */
object RetryableErrorPredicate : (Int, HttpError) -> Boolean {
    /**
     * The attempt number is not used, so this predicate never caps retries itself. Only 500 to 599
     * count as retryable HTTP codes; 4xx is never retried.
     */
    override fun invoke(attempt: Int, error: HttpError): Boolean = when (error) {
        // Retry on 5xx server errors
        is HttpError.Http -> error.code in 500..599
        // Retry on network failures
        is HttpError.Network -> true
        // Retry on timeouts
        is HttpError.Timeout -> true
        // Retry on unknown errors
        is HttpError.Unknown -> true
        // Never retry on other errors
        else -> false
    }
}
