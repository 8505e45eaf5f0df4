package io.privonor.core.net

/**
 * Builds the VPN detector over the app context.
 */
internal object VpnDetectorFactory : () -> VpnDetector {
    override fun invoke(): VpnDetector = VpnDetector(ServiceLocator.appContext)
}
