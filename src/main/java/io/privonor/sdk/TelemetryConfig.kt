package io.privonor.sdk

import io.privonor.joshi.JsonClass

/**
 * Each flag is null when its key is absent or holds JSON null.
 */
@JsonClass
internal data class TelemetryConfig(
    val enableSDKMetrics: Boolean?,
    val enableSDKLogs: Boolean?,
    val enableForceSendLogsEscalation: Boolean?
)
