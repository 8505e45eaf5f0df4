package io.privonor.core.net

import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider

internal class TelemetryConfigProvider(private val holder: TelemetryConfigHolder) : SDKMonitoringRemoteConfigProvider {

    /**
     * Each flag is false while no telemetry config has been loaded.
     */
    override fun getEnableSDKLogs(): Boolean {
        return holder.telemetryConfig?.enableSDKLogs ?: false
    }

    override fun getEnableSDKMetrics(): Boolean {
        return holder.telemetryConfig?.enableSDKMetrics ?: false
    }

    override fun getEnableForceSendLogsEscalation(): Boolean {
        return holder.telemetryConfig?.enableForceSendLogsEscalation ?: false
    }
}
