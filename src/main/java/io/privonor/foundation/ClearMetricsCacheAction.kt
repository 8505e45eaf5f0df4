package io.privonor.foundation

/**
 * Clears the metrics cache and calls the callback
 */
internal class ClearMetricsCacheAction(
    private val reporter: SDKMetricsReporter,
    private val onSuccess: () -> Any
) : () -> Any {
    /**
     * Always returns Unit, whatever the callback returns.
     */
    override fun invoke(): Any {
        // The cache is cleared before the callback runs, so the callback sees an empty store.
        reporter.metricsStore.clearCache()
        onSuccess.invoke()
        return Unit
    }
}
