/*
 * Carries one metric sample (its labels, error flag, name and duration) under capitalized JSON
 * names.
 */
package io.privonor.monitoring.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SDKMetricRequest(
    @Json(name = "Labels") val labels: Label,
    @Json(name = "IsError") val isError: Boolean,
    @Json(name = "Name") val metricName: String,
    @Json(name = "Duration") val duration: Long,
)
