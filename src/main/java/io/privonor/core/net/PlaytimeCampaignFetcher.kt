/*
 * Checks preconditions before fetching campaigns, installed partner campaigns, or asking for
 * usage-stats permission. For both fetches, each failed check reports a fixed error to the
 * listener and returns. The fetch is queued on the shared IO executor only after the checks pass
 * and the stored fraud status is not 2. The checks run in a fixed order, so when several fail,
 * only the first error is reported. A custom integration flag set at construction skips the
 * per-context custom integration check.
 */
package io.privonor.core.net

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeNotInitializedException
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.custom.PlaytimeCampaignListener
import io.privonor.sdk.custom.PlaytimeCampaignResponse
import io.privonor.sdk.custom.PlaytimeCampaignResponseError
import io.privonor.sdk.custom.PlaytimeCustomException
import io.privonor.sdk.internal.DateParser

class PlaytimeCampaignFetcher(val customIntegration: Boolean) {

    companion object {
        /**
         * Null-tolerant invoke, used to run the optional permission callback once the user returns
         * from the permission screen.
         */
        @JvmStatic
        fun invokeIfPresent(function: Function0<*>?) {
            if (function != null) {
                function.invoke()
            }
        }
    }

    /**
     * Validates in this order: SDK initialized, context, container, main process, custom
     * integration. Each check reports at most one error and never throws. The container is
     * required only in delegated mode.
     */
    fun fetchCampaigns(
        context: Context?, container: FrameLayout?,
        extraPayload: ExtraPayload?,
        playtimeParams: PlaytimeParams?,
        callback: PlaytimeCampaignListener,
        useDelegatedMode: Boolean
    ) {
        val realContext = DateParser.unwrapContext(context)
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot get campaigns, because the SDK is not initialized.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable
                )
            )
            return
        }
        if (realContext == null) {
            Logger.log("Cannot get campaigns because the context is null")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
                )
            )
            return
        }
        if (container == null && useDelegatedMode) {
            Logger.log("Cannot get campaigns, because the container is null.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeException.Errors.CONTAINER_IS_NULL.throwable
                )
            )
            return
        }
        if (!ProcessChecker.isMainProcess()) {
            Logger.log("Cannot get campaigns on the non-main process.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeCustomException.Errors.REQUEST_PARTNER_APPS_NOT_IN_MAIN.throwable
                )
            )
            return
        }
        if (!customIntegration && !DateParser.isCustomIntegrationAllowed(
                realContext
            )
        ) {
            Logger.log("Cannot get campaigns. Please check with privonor team about custom integration.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeCustomException.Errors.CUSTOM_INTEGRATION_NOT_ALLOWED.throwable
                )
            )
            return
        }
        // Runs after all listener-reported checks; its return value, if any, is ignored.
        ParamsValidator.validate(playtimeParams)

        val store = ServiceLocator.configStore.value
        // Reads the "m" code from the config store, defaulting to 0 when it is absent.
        val fraudStatus = store.values.get("m", 0)
        // Status 2 ends the call with a successful empty response rather than an error, so the
        // listener cannot tell it apart from having no campaigns.
        if (FraudStatus.fromCode(fraudStatus) == 2) {
            callback.onCampaignsReceived(PlaytimeCampaignResponse.EMPTY)
            return
        }

        val fetcher = FetchCampaignsAction(
            realContext,
            container,
            extraPayload,
            playtimeParams,
            callback,
            useDelegatedMode
        )
        ExecutorHolder.executorScope.value.io(fetcher)
    }

    /**
     * Same checks as fetchCampaigns minus the container and main-process checks, then queues an
     * InstalledPartnerAppsRequest.
     */
    fun fetchInstalledCampaigns(
        ctx: Context,
        extra: ExtraPayload?,
        params: PlaytimeParams?,
        callback: PlaytimeCampaignListener
    ) {
        val context = DateParser.unwrapContext(ctx)
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot get installed campaigns because the SDK is not initialized.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable
                )
            )
            return
        }
        if (context == null) {
            Logger.log("Cannot get installed campaigns because the context is null")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeException.Errors.CONTEXT_IS_NULL.throwable
                )
            )
            return
        }

        if (!customIntegration && !DateParser.isCustomIntegrationAllowed(
                context
            )
        ) {
            Logger.log("Cannot get installed campaigns. Please check with Privonor team about custom integration.")
            callback.onCampaignsReceivedError(
                PlaytimeCampaignResponseError(
                    PlaytimeCustomException.Errors.CUSTOM_INTEGRATION_NOT_ALLOWED.throwable
                )
            )
            return
        }
        ParamsValidator.validate(params)

        val store = ServiceLocator.configStore.value
        val fraudStatus = store.values.get("m", 0)
        if (FraudStatus.fromCode(fraudStatus) == 2) {
            callback.onCampaignsReceived(PlaytimeCampaignResponse.EMPTY)
            return
        }

        val loader = InstalledPartnerAppsRequest(
            context,
            extra,
            params,
            callback
        )
        ExecutorHolder.executorScope.value.io(loader)
    }

    /**
     * Unlike the fetch methods, this checks the context before initialization and reports to an
     * optional handler instead of a listener. A missing handler means errors are only logged.
     */
    internal fun requestUsagePermission(
        activity: Activity,
        callback: PermissionsResponseTask?,
        errorHandler: PermissionsExceptionHandler?
    ) {
        val context = DateParser.unwrapContext(activity)
        if (context == null) {
            val msg = PlaytimeException.Errors.CONTEXT_IS_NULL
            Logger.log(msg.message)
            if (errorHandler != null) {
                errorHandler.invoke(msg.throwable)
            }
            return
        }
        if (!SdkInitState.initialized.get()) {
            val msg = PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED
            Logger.log(msg.message)
            errorHandler?.invoke(msg.throwable)
            // This is the only check that also throws, so the caller sees the failure even when
            // errorHandler is null.
            throw msg.throwable
        }
        if (!customIntegration && !DateParser.isCustomIntegrationAllowed(
                context
            )
        ) {
            val err = PlaytimeCustomException.Errors.CUSTOM_INTEGRATION_NOT_ALLOWED
            Logger.log(err.message)
            // Whether or not a handler is present, nothing further happens after this branch.
            if (errorHandler != null) {
                errorHandler.invoke(err.throwable)
                return
            }
        } else if (!DateParser.hasUsagePermission(
                context
            )
        ) {
            Logger.log("Showing the usage permission screen.")
            val helper = UsagePermissionHelper()
            // The callback runs through invokeIfPresent only after the permission flow finishes,
            // and only if one was given.
            helper.requestUsageAccess(activity) {
                invokeIfPresent(callback)
            }
        } else {
            // Permission that is already granted is reported to the handler as an error, not
            // through the success callback.
            val msg = PlaytimeException.Errors.USAGE_PERMISSION_ALREADY_GIVEN
            Logger.log(msg.message)
            if (errorHandler != null) {
                errorHandler.invoke(msg.throwable)
            }
        }
    }
}
