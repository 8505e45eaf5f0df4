/*
 * Builds an SDKMetricsReporter, wiring a storage-backed MetricsCache and a JoHttpLabelHolder
 * labelled from the metadata provider together with the notifier, executor and remote config it
 * was given.
 */
package io.privonor.foundation

import io.privonor.executor.JoExecutorScope
import io.privonor.internal.lifecycle.AppStateNotifier
import io.privonor.johttp.JoHttp
import io.privonor.monitoring.SDKMonitoringMetadataProvider
import io.privonor.monitoring.SDKMonitoringRemoteConfigProvider
import io.privonor.storage.Storage

internal class MetricsCollectorFactory(
    private val storage: Storage,
    private val joHttp: JoHttp,
    private val metadataProvider: SDKMonitoringMetadataProvider,
    private val appStateNotifier: AppStateNotifier,
    private val executorScope: JoExecutorScope,
    private val remoteConfigProvider: SDKMonitoringRemoteConfigProvider
) : () -> SDKMetricsReporter {

    override fun invoke(): SDKMetricsReporter {
        // Every call creates fresh cache, helper and label objects, so reporters built here share
        // only the injected dependencies such as storage.
        val cache = MetricsCache(storage)
        val foundationHelper = FoundationHelper()
        val labelHolder = JoHttpLabelHolder(joHttp, LabelFactory(metadataProvider))
        return SDKMetricsReporter(foundationHelper, cache, labelHolder, appStateNotifier, executorScope, remoteConfigProvider)
    }
}
