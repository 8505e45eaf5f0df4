package io.privonor.core.net

import kotlin.jvm.functions.Function0

/**
 * Creates a {@link TelemetryConfigProvider} for the {@link TelemetryConfigHolder} held by the {@link ServiceLocator}.
 */
object ApiClientFactory4 : Function0<Any> {
    /**
     * The value is cast without a check, so a holder of any other type throws ClassCastException
     * here.
     */
    override fun invoke(): Any {
        val holder = ServiceLocator.telemetryConfigHolder.value as TelemetryConfigHolder
        return TelemetryConfigProvider(holder)
    }
}
