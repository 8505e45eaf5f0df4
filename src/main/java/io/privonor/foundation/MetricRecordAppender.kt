/*
 * Stores each new metric and starts a flush, with no completion action, once 100 or more records
 * are held.
 */
package io.privonor.foundation

import io.privonor.monitoring.model.MetricRecord

internal class MetricRecordAppender(
    private val manager: SDKMetricsReporter
) : (MetricRecord) -> Unit {

    override fun invoke(metric: MetricRecord) {
        manager.metricsStore.add(metric)
        if (manager.metricsStore.records.size >= 100) {
            manager.flush(NoOpTask)
        }
    }
}
