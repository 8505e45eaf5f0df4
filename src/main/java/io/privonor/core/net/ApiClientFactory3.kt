package io.privonor.core.net

/**
 * Builds a WrapperInfo from the application context.
 */
object ApiClientFactory3 : () -> WrapperInfo {
    override fun invoke(): WrapperInfo {
        return WrapperInfo(
            context = ServiceLocator.appContext
        )
    }
}
