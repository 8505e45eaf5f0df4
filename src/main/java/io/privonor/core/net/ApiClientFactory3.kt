package io.privonor.core.net

/**
 * Builds a WrapperInfo from the application context, returned as Any.
 */
object ApiClientFactory3 : () -> Any {
    override fun invoke(): Any {
        return WrapperInfo(
            context = ServiceLocator.appContext
        )
    }
}
