/*
 * Exposes remote telemetry flags by reading the holder on each access; every flag is false while
 * no config is held.
 */
package io.privonor.core.net

import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider

class TelemetryConfigProvider(private val holder: TelemetryConfigHolder) : SDKMonitoringRemoteConfigProvider {

    override val enableSDKLogs: Boolean
        get() = holder.telemetryConfig?.enableSDKLogs ?: false

    override val enableSDKMetrics: Boolean
        get() = holder.telemetryConfig?.enableSDKMetrics ?: false

    override val enableForceSendLogsEscalation: Boolean
        get() = holder.telemetryConfig?.enableForceSendLogsEscalation ?: false
}
