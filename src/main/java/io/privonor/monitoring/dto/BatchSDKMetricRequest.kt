package io.privonor.monitoring.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One batch of metrics as the server takes it.
 */
@JsonClass(generateAdapter = true)
internal data class BatchSDKMetricRequest(
    @Json(name = "Requests") val requests: List<SDKMetricRequest>,
)
