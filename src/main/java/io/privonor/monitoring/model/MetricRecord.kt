package io.privonor.monitoring.model

import com.squareup.moshi.JsonClass
import io.privonor.utils.Time

/**
 * Marked for the Moshi code generator, which pairs this class with MetricRecordJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class MetricRecord(
    val id: String,
    val name: String,
    val durationNanos: Long,
    val isError: Boolean,
    val timestamp: Time
)
