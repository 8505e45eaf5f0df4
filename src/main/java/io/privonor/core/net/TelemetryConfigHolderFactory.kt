package io.privonor.core.net

/**
 * Builds the holder of the telemetry config over the SDK's storage.
 */
internal object TelemetryConfigHolderFactory : () -> TelemetryConfigHolder {
    override fun invoke(): TelemetryConfigHolder = TelemetryConfigHolder(ServiceLocator.storage.value)
}
