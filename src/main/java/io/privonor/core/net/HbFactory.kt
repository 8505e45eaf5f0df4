package io.privonor.core.net

/**
 * Builds the VPN detector over the app context.
 */
internal object HbFactory : () -> VpnDetector {
    override fun invoke(): VpnDetector = VpnDetector(ServiceLocator.appContext)
}
