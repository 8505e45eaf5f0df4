/*
 * Returns the process-wide BackendClient. It first gathers screen, package, version and device
 * details into BackendSetupInfo and pulls the client's dependencies from ServiceLocator. It then
 * builds the client under a lock on the first call. Later calls reuse BackendClient.instance, and
 * the freshly gathered values are then ignored.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.appVersion
import io.privonor.sdk.internal.deviceType
import io.privonor.sdk.internal.screenSize
import io.privonor.sdk.internal.targetSdkVersion

object BackendApiProvider : () -> BackendClient? {

    override fun invoke(): BackendClient? {
        val appContext = ServiceLocator.appContext
        // The !! assertions throw NullPointerException when screen size, package name or device
        // type is null; this happens before the lock and outside the try.
        val setupInfo = BackendSetupInfo(
            screenSize = appContext.screenSize()!!,
            appId = appContext.packageName!!,
            appVersion = appContext.appVersion(),
            targetSDKVersion = appContext.targetSdkVersion(),
            deviceType = appContext.deviceType()!!,
        )
        val store = ServiceLocator.configStore.value
        val config = ServiceLocator.telemetryConfigHolder.value
        val strings = ServiceLocator.localization.value
        val manifest = ServiceLocator.dependencies.value
        val analytics = ServiceLocator.manager.value
        // Lazily creates the shared backend client once.
        return synchronized(BackendClient::class.java) {
            try {
                if (BackendClient.instance == null) {
                    BackendClient.instance = BackendClient(store, setupInfo, config, strings, manifest, analytics)
                }
                BackendClient.instance
            } catch (e: IllegalStateException) {
                Logger.log("PrivonorBackend", "Error while instantiating Backend API helper.", e)
                throw PlaytimeException(e)
            }
        }
    }
}
