/*
 * Times SDK operations and passes each result to a metrics service that is built on first use. The
 * constructor only hands its dependencies to a MetricsCollectorFactory, which serves as the lazy
 * initializer. Nothing is created until measure, recordMetric or startAsyncTimer first reads the
 * lazy value. Kotlin's default lazy is synchronized, so the factory runs once even if several
 * threads call at the same time.
 */
package io.privonor.monitoring

import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.MetricsCollectorFactory
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.storage.Storage

internal class SDKMonitor(
    storage: Storage,
    joHttp: JoHttp,
    metadataProvider: SDKMonitoringMetadataProvider,
    appStateNotifier: AppStateNotifier,
    executorScope: JoExecutorScope,
    remoteConfigProvider: SDKMonitoringRemoteConfigProvider,
) {

    private val monitoringServiceLazy = lazy(
        MetricsCollectorFactory(
            storage,
            joHttp,
            metadataProvider,
            appStateNotifier,
            executorScope,
            remoteConfigProvider,
        )
    )

    fun <T> measure(metricName: MetricName, block: () -> T): T {
        // This is read before the start time is taken, so building the service on the first call
        // is not counted in this metric's duration.
        val sdkMonitoringService = monitoringServiceLazy.value
        checkNotNull(metricName) { "Metric name not set" }
        val startNanos = System.nanoTime()
        try {
            val result = block()
            val endNanos = System.nanoTime()
            // a zero reading on either side records no duration
            sdkMonitoringService.recordMetric(
                metricName,
                if (startNanos != 0L && endNanos != 0L) endNanos - startNanos else 0L,
                false,
            )
            return result
        } catch (e: Exception) {
            // Only Exception subclasses reach this block, so a thrown Error is not recorded. A
            // failed block is still timed the same way (start 1000 and end 4500 give 3500) and
            // recorded with isError true, and then the same exception is rethrown.
            val endNanos = System.nanoTime()
            sdkMonitoringService.recordMetric(
                metricName,
                if (startNanos != 0L && endNanos != 0L) endNanos - startNanos else 0L,
                true,
            )
            throw e
        }
    }

    /**
     * Records a duration measured elsewhere without timing anything here; the default isError is
     * false.
     */
    fun recordMetric(metricName: MetricName, durationNanos: Long, isError: Boolean = false) {
        monitoringServiceLazy.value.recordMetric(metricName, durationNanos, isError)
    }

    fun startAsyncTimer(metricName: MetricName): AsyncTimer =
        monitoringServiceLazy.value.startTimer(metricName)
}
