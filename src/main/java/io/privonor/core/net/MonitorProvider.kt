/*
 * Returns the SDKMonitor held by ServiceLocator instead of creating one.
 */
package io.privonor.core.net

import io.privonor.monitoring.SDKMonitor

internal object MonitorProvider : Function0<SDKMonitor> {
    override fun invoke(): SDKMonitor {
        return ServiceLocator.sdkMonitor.value
    }
}
