package io.privonor.core.net


/**
 * Creates a {@link TelemetryConfigProvider} for the {@link TelemetryConfigHolder} held by the {@link ServiceLocator}.
 */
object TelemetryConfigProviderFactory : Function0<TelemetryConfigProvider> {
    /**
     * The value is cast without a check, so a holder of any other type throws ClassCastException
     * here.
     */
    override fun invoke(): TelemetryConfigProvider {
        val holder = ServiceLocator.telemetryConfigHolder.value as TelemetryConfigHolder
        return TelemetryConfigProvider(holder)
    }
}
