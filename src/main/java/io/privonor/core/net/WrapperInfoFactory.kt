package io.privonor.core.net

/**
 * Builds a WrapperInfo from the application context.
 */
object WrapperInfoFactory : () -> WrapperInfo {
    override fun invoke(): WrapperInfo {
        return WrapperInfo(
            context = ServiceLocator.appContext
        )
    }
}
