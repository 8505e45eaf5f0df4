package io.privonor.monitoring.dto

import io.privonor.joshi.Json
import io.privonor.joshi.JsonClass

/**
 * Serialised with capitalised keys; Duration is a Long and every field is required.
 */
@JsonClass
internal data class SDKMetricRequest(
    @Json(name = "Labels") val labels: Label,
    @Json(name = "IsError") val isError: Boolean,
    @Json(name = "Name") val metricName: String,
    @Json(name = "Duration") val duration: Long,
)
