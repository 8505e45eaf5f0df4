package io.privonor.foundation

import io.privonor.monitoring.model.MetricRecord
import io.privonor.storage.Storage

/**
 * The metric records not sent yet; kept in storage so that they survive the process.
 */
internal class MetricsCache(private val storage: Storage) {
    private val cached = ArrayList(storage.getObjectList("sdk_metrics", MetricRecord::class.java))

    val records: List<MetricRecord>
        @Synchronized get() = cached.toList()

    @Synchronized
    fun save(record: MetricRecord) {
        cached.add(record)
        storage.setObjectList("sdk_metrics", cached, MetricRecord::class.java)
    }

    fun add(record: MetricRecord) = save(record)

    @Synchronized
    fun clearCache() {
        cached.clear()
        storage.put("sdk_metrics", null)
    }
}
