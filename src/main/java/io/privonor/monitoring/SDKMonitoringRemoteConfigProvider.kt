/*
 * Supplies three switches: SDK metrics, SDK logs and forced log escalation.
 */
package io.privonor.monitoring

interface SDKMonitoringRemoteConfigProvider {
    val enableSDKMetrics: Boolean
    val enableSDKLogs: Boolean
    val enableForceSendLogsEscalation: Boolean
}
