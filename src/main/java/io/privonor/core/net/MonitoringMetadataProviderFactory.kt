package io.privonor.core.net

/**
 * Builds the metadata metric batches are labelled with.
 */
internal object MonitoringMetadataProviderFactory : () -> MonitoringMetadataProvider {
    override fun invoke(): MonitoringMetadataProvider =
        MonitoringMetadataProvider(SdkVersionInfo(), ServiceLocator.deviceInfoProvider.value, ServiceLocator.configStore.value)
}
