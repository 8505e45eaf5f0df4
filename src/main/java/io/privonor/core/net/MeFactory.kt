package io.privonor.core.net

import io.privonor.internal.SDKInfoProvider

/**
 * Builds the metadata metric batches are labelled with.
 */
internal object MeFactory : () -> MonitoringMetadataProvider {
    override fun invoke(): MonitoringMetadataProvider =
        MonitoringMetadataProvider(SDKInfoProvider(), ServiceLocator.hbProvider.value, ServiceLocator.configStore.value)
}
