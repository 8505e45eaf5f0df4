/*
 * Saves timed SDK metric records to a cache and sends them in batches through the monitoring
 * repository, clearing the cache only after a send succeeds. recordMetric saves each record and
 * flushes once 100 or more are buffered, and startTimer wraps recordMetric around a nanosecond
 * timer. An app-state listener is registered at construction. flush does nothing while SDK metrics
 * are disabled or the cache is empty.
 */
package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.monitoring.AsyncTimer
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.monitoring.model.MetricRecord
import io.privonor.utils.IdGenerator
import io.privonor.utils.Time
import io.privonor.utils.minutes
import io.privonor.utils.now

/**
 * Records SDK metrics to storage and sends them to the server in batches
 */
internal class SDKMetricsReporter(
    private val metricBuilder: FoundationHelper,
    internal val metricsStore: MetricsCache,
    private val monitoringRepository: JoHttpLabelHolder,
    private val appStateNotifier: AppStateNotifier,
    internal val executorScope: JoExecutorScope,
    private val remoteConfigProvider: SDKMonitoringRemoteConfigProvider
) {
    internal var lastFlush: Time? = null

    init {
        appStateNotifier.onStateChange(AppStateListener(this))
    }

    /**
     * Records the metric to storage.
     *
     * Triggers a flush once the buffer holds 100 or more records.
     */
    fun recordMetric(
        metricName: MetricName,
        durationNanos: Long,
        isError: Boolean,
        onBatchSubmitted: () -> Any = {}
    ) {
        metricsStore.save(
            MetricRecord(
                IdGenerator.generateRandomId(),
                metricName.metric,
                durationNanos,
                isError,
                now()
            )
        )
        // onBatchSubmitted runs only when this record starts a flush that succeeds, for example
        // the 100th record with metrics enabled. Below that count it is never called.
        if (metricsStore.records.size >= 100) {
            flush(onSuccess = onBatchSubmitted)
        }
    }

    /**
     * A timer whose finish records the time since this call.
     */
    fun startTimer(metricName: MetricName): AsyncTimer {
        val startNanos = System.nanoTime()
        return object : AsyncTimer {
            // The duration is a System.nanoTime difference, so wall-clock changes do not affect
            // it. cancel records nothing.
            override fun finish(isError: Boolean) = recordMetric(metricName, System.nanoTime() - startNanos, isError)

            override fun cancel() = Unit
        }
    }

    /**
     * Sends the stored metrics to the server if SDK metrics are enabled.
     */
    internal fun flush(
        onSuccess: () -> Any = NoOpJob,
        onFailure: (HttpRequestException) -> Any = NoOpErrorHandler
    ) {
        if (!remoteConfigProvider.enableSDKMetrics || metricsStore.records.isEmpty()) {
            return
        }
        // Sends a copied snapshot, so records saved while the request is in flight do not change
        // the batch being sent.
        val metrics = metricsStore.records.toList()
        monitoringRepository.sendSDKMetrics(
            metrics = metrics,
            onSuccess = ClearMetricsCacheAction(
                reporter = this,
                onSuccess = onSuccess
            ),
            onFailure = FlushFailureForwarder(onFailure)
        )
    }

    companion object {
        internal val flushInterval = minutes(5L)
    }
}
