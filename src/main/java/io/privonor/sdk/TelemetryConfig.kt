/*
 * JSON model for three optional telemetry switches, each null when its key is absent.
 */
package io.privonor.sdk

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TelemetryConfig(
    val enableSDKMetrics: Boolean?,
    val enableSDKLogs: Boolean?,
    val enableForceSendLogsEscalation: Boolean?
)
