package io.privonor.core.net


/**
 * Creates a {@link TelemetryConfigProvider} for the {@link TelemetryConfigHolder} held by the {@link ServiceLocator}.
 */
object TelemetryConfigProviderFactory : Function0<TelemetryConfigProvider> {
    override fun invoke(): TelemetryConfigProvider {
        val holder = ServiceLocator.telemetryConfigHolder.value
        return TelemetryConfigProvider(holder)
    }
}
