/*
 * Creates a new SDKMonitor on every call. It wires the monitor to the shared storage, HTTP client,
 * metadata and remote-config providers, app-state notifier and executor scope taken from
 * ServiceLocator and ExecutorHolder.
 */
package io.privonor.core.net

import io.privonor.monitoring.SDKMonitor

internal object SDKMonitorFactory : () -> SDKMonitor {
    override fun invoke(): SDKMonitor {
        return SDKMonitor(
            storage = ServiceLocator.sdkStorage,
            joHttp = ServiceLocator.joHttp,
            metadataProvider = ServiceLocator.monitoringMetadataProvider,
            appStateNotifier = ServiceLocator.appStateNotifier,
            executorScope = ExecutorHolder.executorScope.value,
            remoteConfigProvider = ServiceLocator.monitoringRemoteConfigProvider,
        )
    }
}
