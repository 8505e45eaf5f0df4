/*
 * Exposes the studio features as static entry points. Some methods first wrap the caller's
 * listener together with an async timer started from the SDK monitor. Each method then hands
 * runWhenReady an action object and a matching error handler built around the same listener or
 * wrapper. runWhenReady checks two pieces of shared state, the SDK initialization flag and the
 * PlaytimeStudioIntegration preference, and runs the action only when both pass. Otherwise it logs
 * and passes an error throwable to the handler. The three campaign-fetching methods skip the
 * initialization check; every other method requires it.
 */
package io.privonor.sdk.studio

import android.app.Activity
import android.content.Context
import io.privonor.core.net.CampaignCallback
import io.privonor.core.net.CampaignClickAction
import io.privonor.core.net.CampaignOpener
import io.privonor.core.net.DeeplinkErrorForwarder
import io.privonor.core.net.DeeplinkListenerWrapper
import io.privonor.core.net.EngagementErrorHandler
import io.privonor.core.net.ErrorCallbackAction
import io.privonor.core.net.ErrorCallbackAction2
import io.privonor.core.net.ErrorCallbackHandler
import io.privonor.core.net.ErrorForwarder
import io.privonor.core.net.ExecuteEngagementAction
import io.privonor.core.net.FetchCampaignsWithOptionsAction
import io.privonor.core.net.FetchInstalledCampaignsAction
import io.privonor.core.net.Logger
import io.privonor.core.net.OpenStoreListenerWrapper
import io.privonor.core.net.OpenStudioAction
import io.privonor.core.net.PermissionsErrorHandler
import io.privonor.core.net.PermissionsQueryAction
import io.privonor.core.net.PermissionsRequestAction
import io.privonor.core.net.PlaytimeCampaignOpener
import io.privonor.core.net.PlaytimeErrorForwarder
import io.privonor.core.net.PlaytimeErrorHandler
import io.privonor.core.net.PlaytimeStudioOpenTask
import io.privonor.core.net.PlaytimeStudioProvider
import io.privonor.core.net.ResetFailureHandler
import io.privonor.core.net.ResetRewardsLambda
import io.privonor.core.net.ResponseErrorForwarder
import io.privonor.core.net.RewardsConnectErrorCallback
import io.privonor.core.net.RewardsConnectRegistrationTask
import io.privonor.core.net.SdkInitState
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.SettingsStore
import io.privonor.core.net.ShowInstalledAppsErrorHandler
import io.privonor.core.net.StudioCampaignLambda
import io.privonor.core.net.StudioErrorNotifier
import io.privonor.core.net.StudioOpenAction
import io.privonor.core.net.StudioSourceType
import io.privonor.core.net.TimedCampaignsListener
import io.privonor.core.net.TimedOpenInstalledCampaignListener
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitor
import io.privonor.sdk.PlaytimeNotInitializedException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.connect.RewardsConnectRegistrationListener
import io.privonor.sdk.connect.RewardsConnectResetListener
import io.privonor.sdk.internal.PlaytimeStudioImpl
import kotlin.jvm.JvmStatic

/**
 * As a Kotlin object this is a single process-wide instance, so every entry point below shares the
 * same two private fields.
 */
object PlaytimeStudio {

    private val playtimeStudioProvider: PlaytimeStudioProvider = PlaytimeStudioImpl()
    private val studioSource = CampaignCallback(StudioSourceType.STUDIO)

    // Runs the action only if the SDK is initialized (when required) and the studio integration is enabled;
    // otherwise reports the matching error to the callback.
    private fun runWhenReady(
        context: Context,
        requiresInit: Boolean = true,
        action: () -> Unit,
        errorCallback: (Throwable) -> Unit
    ) {
        // The initialization check runs before the integration check, so a caller that is both
        // uninitialized and disabled only ever receives SDK_NOT_INITIALIZED.
        if (requiresInit && !SdkInitState.initialized.get()) {
            val errors = PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED
            val message = errors.message
            // A null message only skips logging; the throwable is still delivered to the callback
            // below.
            if (message != null) {
                Logger.log(message)
            }
            errorCallback(errors.throwable)
            // Returning here keeps the action from running, so the callback gets exactly one error
            // from this gate and the action is never invoked.
            return
        }
        // The cast assumes the locator's lazy value is a SettingsStore; any other type would throw
        // ClassCastException before either callback is reached.
        val settings = ServiceLocator.settingsStore.value as SettingsStore
        // The default of false means a missing preference counts as disabled, so studio calls fail
        // until the integration flag has been stored as true.
        if (!settings.preferences.get("PlaytimeStudioIntegration", false)) {
            val errors = PlaytimeStudioException.Errors.DISABLED_STUDIO_INTEGRATION
            val message = errors.message
            if (message != null) {
                Logger.log(message)
            }
            errorCallback(errors.throwable)
            return
        }
        // The action is invoked directly on the caller's thread; any move to another thread
        // happens inside the action object itself.
        action()
    }

    /**
     * JvmStatic lets Java callers write PlaytimeStudio.getCampaigns(...) instead of going through
     * INSTANCE; the same holds for every annotated method below.
     */
    @JvmStatic
    fun getCampaigns(context: Context, options: PlaytimeOptions?, listener: PlaytimeCampaignsListener) {
        // The timer starts before the readiness checks, so it is started even when the call is
        // rejected. Because one wrapper is shared by the action and the error handler, both
        // outcomes reach the listener through the same timed wrapper.
        val timedCampaignsListener = TimedCampaignsListener(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_GET_CAMPAIGNS)
        )
        // With requiresInit set to false, campaigns can be fetched before SDK initialization, but
        // the studio integration preference still has to be enabled.
        runWhenReady(
            context = context,
            requiresInit = false,
            action = FetchCampaignsWithOptionsAction(
                context = context,
                options = options,
                campaignsListener = timedCampaignsListener
            ),
            errorCallback = ErrorCallbackHandler(timedCampaignsListener)
        )
    }

    @JvmStatic
    fun getCampaigns(context: Context, token: List<String>, options: PlaytimeOptions?, listener: PlaytimeCampaignsListener) {
        // This overload records under its own metric, PLAYTIME_GET_CAMPAIGNS_WITH_TOKENS. It also
        // passes the token list on to StudioCampaignLambda, so its timings stay apart from plain
        // getCampaigns calls.
        val timedCampaignsListener = TimedCampaignsListener(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_GET_CAMPAIGNS_WITH_TOKENS)
        )
        runWhenReady(
            context = context,
            requiresInit = false,
            action = StudioCampaignLambda(context, token, options, timedCampaignsListener),
            errorCallback = PlaytimeErrorHandler(timedCampaignsListener)
        )
    }

    @JvmStatic
    fun getInstalledCampaigns(context: Context, options: PlaytimeOptions?, listener: PlaytimeCampaignsListener) {
        val timedCampaignsListener = TimedCampaignsListener(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_GET_INSTALLED_CAMPAIGNS)
        )

        // Like both getCampaigns overloads, this skips the initialization check and is gated only
        // by the integration preference.
        runWhenReady(
            context = context,
            requiresInit = false,
            action = FetchInstalledCampaignsAction(
                context = context,
                options = options,
                campaignsListener = timedCampaignsListener,
            ),
            errorCallback = ErrorCallbackAction(timedCampaignsListener)
        )
    }

    @JvmStatic
    fun getPermissions(context: Context, listener: PlaytimePermissionsListener) {
        // requiresInit keeps its default of true here, so a permissions query before
        // initialization fails with SDK_NOT_INITIALIZED. No timer wrapper is created, so nothing
        // is recorded for this call.
        runWhenReady(
            context = context,
            action = PermissionsQueryAction(
                context = context,
                listener = listener
            ),
            errorCallback = ErrorCallbackAction2(listener)
        )
    }

    @JvmStatic
    fun showPermissionsPrompt(activity: Activity, listener: PlaytimePermissionsListener) {
        // The Activity doubles as the Context for the readiness gate, and it is also given to
        // PermissionsRequestAction.
        runWhenReady(
            context = activity,
            action = PermissionsRequestAction(activity, listener),
            errorCallback = PermissionsErrorHandler(listener)
        )
    }

    @JvmStatic
    fun showInstalledApps(activity: Activity, listener: PlaytimeDeeplinkListener) {
        // The wrapper is built with named arguments, listener first and then the timer.
        val deeplinkListenerWrapper = DeeplinkListenerWrapper(
            listener = listener,
            timer = (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_SHOW_INSTALLED_APPS)
        )

        runWhenReady(
            context = activity,
            action = StudioOpenAction(activity, listenerWrapper = deeplinkListenerWrapper),
            errorCallback = ShowInstalledAppsErrorHandler(deeplinkListenerWrapper)
        )
    }

    @JvmStatic
    fun openInstalledCampaign(context: Context, campaign: PlaytimeCampaign, listener: PlaytimeOpenInstalledCampaignListener) {
        // This wrapper takes the timer first and the listener second, the reverse of the other
        // timed wrappers in this object.
        val timedOpenListener = TimedOpenInstalledCampaignListener(
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_OPEN_INSTALLED_CAMPAIGN),
            listener
        )
        runWhenReady(
            context = context,
            action = CampaignOpener(context, campaign, timedOpenListener),
            errorCallback = DeeplinkErrorForwarder(timedOpenListener)
        )
    }

    @JvmStatic
    fun openInStore(context: Context, campaign: PlaytimeCampaign, listener: PlaytimeOpenStoreListener) {
        // The wrapper is created, and its timer started, before the readiness gate, as in the
        // other timed entry points.
        val wrapper = OpenStoreListenerWrapper(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_OPEN_IN_STORE)
        )

        runWhenReady(
            context = context,
            action = CampaignClickAction(
                context = context,
                campaign = campaign,
                listener = wrapper
            ),
            errorCallback = ResponseErrorForwarder(wrapper)
        )
    }

    @JvmStatic
    fun executeEngagement(context: Context, campaign: PlaytimeCampaign, engagementType: PlaytimeEngagementType, listener: PlaytimeExecuteEngagementListener) {
        // The listener goes to both the action and EngagementErrorHandler unwrapped, so no timer
        // metric is started for engagements.
        runWhenReady(
            context = context,
            action = ExecuteEngagementAction(context, campaign, engagementType, listener),
            errorCallback = EngagementErrorHandler(listener)
        )
    }

    @JvmStatic
    fun showAppDetails(activity: Activity, campaign: PlaytimeCampaign, listener: PlaytimeDeeplinkListener) {
        // Both showAppDetails overloads record under PLAYTIME_SHOW_APP_DETAILS, so their timings
        // are not told apart by metric name.
        val deeplinkListenerWrapper = DeeplinkListenerWrapper(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_SHOW_APP_DETAILS)
        )

        runWhenReady(
            context = activity,
            action = PlaytimeCampaignOpener(activity, campaign, deeplinkListenerWrapper),
            errorCallback = StudioErrorNotifier(deeplinkListenerWrapper)
        )
    }

    @JvmStatic
    fun showAppDetails(activity: Activity, token: String, campaignAppId: String, listener: PlaytimeDeeplinkListener) {
        val deeplinkListenerWrapper = DeeplinkListenerWrapper(
            listener = listener,
            timer =(ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_SHOW_APP_DETAILS)
        )

        runWhenReady(
            context = activity,
            action = PlaytimeStudioOpenTask(activity, token, campaignAppId, deeplinkListenerWrapper),
            errorCallback = PlaytimeErrorForwarder(deeplinkListenerWrapper)
        )
    }

    @JvmStatic
    fun openChatbot(activity: Activity, campaign: PlaytimeCampaign?, listener: PlaytimeDeeplinkListener) {
        val deeplinkListenerWrapper = DeeplinkListenerWrapper(
            listener,
            (ServiceLocator.sdkMonitor.value as SDKMonitor).startAsyncTimer(MetricName.PLAYTIME_OPEN_CHATBOT)
        )

        runWhenReady(
            context = activity,
            action = OpenStudioAction(activity, campaign, deeplinkListenerWrapper),
            errorCallback = ErrorForwarder(deeplinkListenerWrapper)
        )
    }

    @JvmStatic
    fun registerRewardsConnect(activity: Activity, listener: RewardsConnectRegistrationListener) {
        runWhenReady(
            context = activity,
            action = RewardsConnectRegistrationTask(
                activity,
                listener
            ),
            errorCallback = RewardsConnectErrorCallback(listener)
        )
    }

    @JvmStatic
    fun resetRewardsConnect(context: Context, listener: RewardsConnectResetListener) {
        runWhenReady(
            context = context,
            action = ResetRewardsLambda(listener),
            errorCallback = ResetFailureHandler(listener)
        )
    }
}
