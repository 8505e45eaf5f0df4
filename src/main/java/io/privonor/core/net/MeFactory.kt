package io.privonor.core.net

/**
 * Builds the metadata metric batches are labelled with.
 */
internal object MeFactory : () -> MonitoringMetadataProvider {
    override fun invoke(): MonitoringMetadataProvider =
        MonitoringMetadataProvider(SdkVersionInfo(), ServiceLocator.hbProvider.value, ServiceLocator.configStore.value)
}
