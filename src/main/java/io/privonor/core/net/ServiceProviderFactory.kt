package io.privonor.core.net

object ServiceProviderFactory : () -> Any {
    override fun invoke(): Any {
        // Every dependency is resolved lazily through ServiceLocator, so the first call forces
        // creation of all of them, and any failure there surfaces here.
        return AuthenticationController(
            ServiceLocator.passkeyDependencies.value,
            ServiceLocator.localization.value,
            ServiceLocator.authApi.value,
            ServiceLocator.storage.value,
            ServiceLocator.userRepository.value,
            ServiceLocator.eventDispatcher.value,
            ServiceLocator.installFlagStore.value,
            ServiceLocator.sessionStore.value,
            ServiceLocator.sdkMonitor.value
        )
    }

}
