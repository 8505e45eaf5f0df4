/*
 * Builds the Intent that opens PrivonorActivity to show the catalog, after a fixed chain of
 * checks. Failures before the try block throw their own PlaytimeException error codes: SDK not
 * initialized, null context, not the main process, invalid params, blank stored settings, or no
 * catalog available. Only after all checks pass does it start activity tracking, dispatch the
 * publisher event and build the Intent. Any exception in that last stage is wrapped in a
 * PlaytimeException.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeNotInitializedException
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.PrivonorActivity
import io.privonor.sdk.internal.DateParser
import java.io.File

internal class CatalogIntentProvider(
    private val catalogManager: PlaytimeCatalogController,
    private val appContext: Context,
    private val playtimeParams: PlaytimeParams
) : () -> Intent? {
    override fun invoke(): Intent? {
        val context = DateParser.resolveContext(appContext)

        // The initialization check comes first, so an uninitialized SDK reports
        // SDK_NOT_INITIALIZED even when the context is also null.
        if (!SdkInitState.initialized.get()) {
            SdkLogger.log("Cannot show catalog because the SDK is not initialized.")
            throw PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable
        }

        if (context == null) {
            SdkLogger.log("Cannot retrieve the catalog intent because the context is null.")
            throw PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
        }

        if (!ProcessChecker.isMainProcess()) {
            SdkLogger.log("Cannot request catalog intent on the non-main process.")
            throw PlaytimeException.Errors.GET_CATALOG_INTENT_NOT_RUN_IN_MAIN.throwable
        }

        ParamsValidator.validate(playtimeParams)

        val settingsStore: SettingsStore = ServiceLocator.configStore.value
        val storage = settingsStore.storage
        // All three stored values must be non-blank. A missing key reads as the empty default and
        // leads to DEVICE_ERROR.
        val requiredSettings = arrayOf(
            storage.get("c", ""),
            storage.get("f", ""),
            storage.get("h", "")
        )
        if (BlankChecker.isAnyBlank(requiredSettings)) {
            throw PlaytimeException.Errors.DEVICE_ERROR.throwable
        }

        val bundleAvailable = storage.get("ba", false)
        val useHostedBundle = storage.get("config_UseHostedBundle", false)

        // Sent before the availability check, so it goes out even when the call then throws
        // CATALOG_NOT_AVAILABLE.
        PlaytimeCatalogController.sendFirstImpression(context, playtimeParams)

        val path = "${context.filesDir.absolutePath}/privonor/ow"
        // The catalog counts as available if index.html exists under filesDir/privonor/ow or if
        // either stored flag is true. The call fails only when all three are absent.
        if (!File("$path/index.html").exists() && !bundleAvailable && !useHostedBundle) {
            SdkLogger.log("Cannot show the catalog because it is not available.")
            throw PlaytimeException.Errors.CATALOG_NOT_AVAILABLE.throwable
        }

        return try {
            OfferwallPreloader.startAppActivityTracking(context)

            // The success event is dispatched while the Intent is being built, before any activity
            // has actually started.
            ServiceLocator.eventManager.value
                .dispatchEvent(
                    context,
                    PlaytimeEvent(
                        "offerwall_show_successful",
                        EventSource.PUBLISHER,
                        params = playtimeParams
                    ),
                    null
                )

            Intent(context, PrivonorActivity::class.java).apply {
                putExtra("suppress-campaign-cutoff", catalogManager.suppressCampaignCutoff)
            }
        } catch (e: Exception) {
            SdkLogger.log("w", "Pokemon", null, e)
            SdkLogger.log("Could not create catalog Intent.")
            throw PlaytimeException(e)
        }
    }
}
