/*
 * Gives a host app one static entry point for a custom integration: fetching partner-app
 * campaigns, asking for rewards and payouts, recording terms and usage-permission consent, reading
 * a test group and running face verification. Most calls first resolve the given context to an
 * application context through DateParser. Most also check the shared SdkInitState flag, then
 * report failures to the caller's listener or callback instead of throwing. All campaign requests
 * go through one shared fetcher and one shared payload object. The overload that takes
 * PlaytimeOptions runs an implicit initialization first and fetches only afterwards. Reward and
 * payout calls dispatch a publisher event, then read a stored fraud status to choose between a
 * local answer and the storage service.
 */
package io.privonor.sdk.custom

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import io.privonor.core.net.ContextNullException
import io.privonor.core.net.FaceVerificationCallbackAdapter
import io.privonor.core.net.FaceVerificationStatusCallbackAdapter
import io.privonor.core.net.Logger
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.EventManager
import io.privonor.core.net.StudioSourceType
import io.privonor.core.net.StudioLaunchAction
import io.privonor.core.net.ExtraPayload
import io.privonor.core.net.CampaignErrorHandler
import io.privonor.core.net.PlaytimeCampaignFetcher
import io.privonor.core.net.FraudStatus
import io.privonor.core.net.PlaytimeEvent2
import io.privonor.core.net.EventSource
import io.privonor.core.net.PlaytimeInitializer
import io.privonor.core.net.SdkInitState
import io.privonor.core.net.ParamsValidator
import io.privonor.core.net.SettingsStore
import io.privonor.internal.InitType
import io.privonor.protection.PrivonorProtectionLibrary
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeInitialisationListener
import io.privonor.sdk.PlaytimeNotInitializedException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.DateParser
import kotlin.jvm.JvmStatic

/**
 * Kept from code shrinking so Java and Kotlin callers can reach these members by name. The only
 * state it holds is the two shared fields below.
 */
@Keep
object PlaytimeCustom {

    /**
     * Event type, describing AGB is shown.
     */
    const val EVENT_AGB_SHOWN = 1

    /**
     * Event type, describing AGB is accepted
     */
    const val EVENT_AGB_ACCEPTED = 2

    /**
     * Event type, describing AGB is not accepted
     */
    const val EVENT_AGB_DECLINED = 3

    /**
     * Event type, describing usage permission is accepted
     */
    const val EVENT_USAGE_PERMISSION_ACCEPTED = 4

    /**
     * Event type, describing usage permission is denied
     */
    const val EVENT_USAGE_PERMISSION_DENIED = 5

    /**
     * Event type, describing a video starts playing
     */
    const val EVENT_VIDEO_PLAY = 7

    /**
     * Event type, describing a video is paused
     */
    const val EVENT_VIDEO_PAUSE = 8

    /**
     * Event type, describing a video has ended
     */
    const val EVENT_VIDEO_ENDED = 9

    /**
     * Event type, describing campaigns are shown
     */
    const val EVENT_CAMPAIGNS_SHOWN = 10

    /**
     * Event type, describing app is opened
     */
    const val EVENT_APP_OPEN = 12

    /**
     * Event type, describing the first impression
     */
    const val EVENT_FIRST_IMPRESSION = 13

    /**
     * A single fetcher is shared by every campaign request here: installed apps, partner apps, the
     * implicit-init path and the usage-permission screen all use this instance.
     */
    @JvmField
    val partnerAppsManager = PlaytimeCampaignFetcher(false)

    /**
     * Built once with the ADVANCED source type and passed unchanged into every fetch, including
     * the one deferred through StudioLaunchAction.
     */
    @JvmField
    val partnerAppsConfig = ExtraPayload(StudioSourceType.ADVANCED)

    @JvmStatic
    fun requestInstalledPartnerApps(context: Context, listener: PlaytimeCampaignListener) {
        requestInstalledPartnerApps(context, null, listener)
    }

    @JvmStatic
    fun requestInstalledPartnerApps(context: Context, initializeOptions: PlaytimeParams?, listener: PlaytimeCampaignListener) {
        // No checks are made at this level; whatever validation applies is left to the fetcher.
        partnerAppsManager.fetchInstalledCampaigns(context, partnerAppsConfig, initializeOptions, listener)
    }

    @JvmStatic
    fun requestPartnerApps(context: Context, container: FrameLayout?, listener: PlaytimeCampaignListener) {
        requestPartnerApps(context, container, null, listener)
    }

    @JvmStatic
    fun requestPartnerApps(context: Context?, container: FrameLayout?, initializeOptions: PlaytimeParams?, listener: PlaytimeCampaignListener) {
        // Unlike the PlaytimeOptions overload below, this one does not initialize the SDK itself
        // before fetching.
        partnerAppsManager.fetchCampaigns(context, container, partnerAppsConfig, initializeOptions, listener, true)
    }

    @JvmStatic
    fun requestPartnerApps(context: Context?, container: FrameLayout?, options: PlaytimeOptions, listener: PlaytimeCampaignListener) {
        // Local copies of the two shared fields, captured before the launch action is built.
        val partnerAppsManager = partnerAppsManager
        val partnerAppsConfig = partnerAppsConfig
        val ctx = DateParser.toApplicationContext(context)
        // A null context ends the call before initialization starts, so the listener gets
        // CONTEXT_IS_NULL and nothing is initialized.
        if (ctx == null) {
            Logger.log("Cannot get campaigns because the context is null")
            listener.onCampaignsReceivedError(PlaytimeCampaignResponseError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable))
            return
        }
        // Initialization is IMPLICIT. StudioLaunchAction carries the fetcher, application context,
        // container, options and listener for the fetch. CampaignErrorHandler is bound to the same
        // listener, so both paths answer the caller through one object.
        PlaytimeInitializer.initializeWithCallbacks(
            options,
            InitType.IMPLICIT,
            StudioLaunchAction(partnerAppsManager, ctx, container, true, options, listener, partnerAppsConfig),
            CampaignErrorHandler(listener)
        )
    }

    @Throws(PlaytimeNotInitializedException::class)
    @JvmStatic
    fun showUsagePermissionScreen(activity: Activity) {
        // Both optional arguments are null here, and no initialization check is made in this
        // method.
        partnerAppsManager.requestUsagePermission(activity, null, null)
    }

    @JvmStatic
    fun requestRewards(context: Context, listener: PlaytimeRewardListener) {
        requestRewards(context, null, listener)
    }

    @JvmStatic
    fun requestRewards(context: Context, params: PlaytimeParams?, listener: PlaytimeRewardListener) {
        val appContext = DateParser.toApplicationContext(context)
        // The initialization flag is checked before the null context, so an uninitialized SDK
        // reports SDK_NOT_INITIALIZED even when the context is also null.
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot request the rewards because the SDK is not initialized.")
            listener.onUserReceivesRewardError(PlaytimeRewardResponseError(PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable))
            return
        }
        if (appContext == null) {
            Logger.log("Cannot request rewards because the context is null")
            listener.onUserReceivesRewardError(PlaytimeRewardResponseError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable))
            return
        }
        // Validation runs outside the try block, so anything it throws reaches the caller rather
        // than the listener.
        ParamsValidator.validate(params)
        val settingsStore: SettingsStore = ServiceLocator.settingsStore.value
        // The fraud status is read from the settings entry "m" before the event is sent; it only
        // decides how the request is answered below.
        val fraudStatus = FraudStatus.fromValue(settingsStore.getInt("m"))
        try {
            val event = PlaytimeEvent2("request_rewards", EventSource.PUBLISHER, params = params)
            val eventManager: EventManager = ServiceLocator.eventManager.value
            // The request_rewards event is dispatched before the branch, so it is sent whether the
            // answer is EMPTY or comes from storage.
            eventManager.dispatchEvent(appContext, event, null)
            Logger.log("Requesting rewards.")
            // status 2 skips the request and answers with an empty response
            if (fraudStatus == 2) {
                listener.onUserReceivesReward(PlaytimeRewardResponse.EMPTY)
            } else {
                val storage = ServiceLocator.getStorage()
                // On this branch the storage service performs the request and is handed the
                // listener to answer.
                storage.requestRewards(appContext, listener)
            }
        } catch (ex: Exception) {
            // Any exception from the lookups, the event dispatch or the storage call is logged,
            // reported and wrapped in a PlaytimeException whose cause is the original.
            Logger.report("w", "Pokemon", null, ex)
            Logger.log("Could not request rewards: \"${ex.message}\".")
            listener.onUserReceivesRewardError(
                PlaytimeRewardResponseError(
                    PlaytimeException(
                        "Failed to request rewards",
                        ex
                    )
                )
            )
        }
    }

    @JvmStatic
    fun doPayout(context: Context, listener: PlaytimePayoutListener) {
        // Unlike the other shorthand overloads, this one passes PlaytimeParams.EMPTY rather than
        // null.
        doPayout(context, PlaytimeParams.EMPTY, listener)
    }

    @JvmStatic
    fun doPayout(ctx: Context, params: PlaytimeParams?, listener: PlaytimePayoutListener) {
        val context = DateParser.toApplicationContext(ctx)
        // The same guard order as requestRewards applies: initialization first, then the resolved
        // context.
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot execute the payout because the SDK is not initialized.")
            listener.onPayoutError(PlaytimePayoutError(PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable))
            return
        }
        if (context == null) {
            Logger.log("Cannot execute payout because the context is null")
            listener.onPayoutError(PlaytimePayoutError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable))
            return
        }
        ParamsValidator.validate(params)
        val settingsStore: SettingsStore = ServiceLocator.settingsStore.value
        val fraudStatus = FraudStatus.fromValue(settingsStore.getInt("m"))
        try {
            // Mirrors requestRewards with a do_payout event; the event is dispatched before the
            // fraud-status branch.
            val event = PlaytimeEvent2("do_payout", EventSource.PUBLISHER, params = params)
            val eventManager: EventManager = ServiceLocator.eventManager.value
            eventManager.dispatchEvent(context, event, null)
            Logger.log("Paying out.")
            // status 2 skips the request and reports a payout of 0
            if (fraudStatus == 2) {
                listener.onPayoutExecuted(0)
            } else {
                val storage = ServiceLocator.getStorage()
                // The storage service runs the payout and is given the listener to report the
                // result.
                storage.executePayout(context, listener)
            }
        } catch (ex: Exception) {
            Logger.report("w", "Pokemon", null, ex)
            Logger.log("Could not pay out: \"${ex.message}\"")
            // Failures here are wrapped in ContextNullException with the original as cause, not in
            // PlaytimeException as in requestRewards.
            listener.onPayoutError(PlaytimePayoutError(ContextNullException(ex, "Failed to execute payout")))
        }
    }

    @JvmStatic
    fun setTosAccepted(context: Context, listener: PlaytimeInitialisationListener) {
        setTosAccepted(context, null, listener)
    }

    @JvmStatic
    fun setTosAccepted(ctx: Context, params: PlaytimeParams?, listener: PlaytimeInitialisationListener) {
        val context = DateParser.toApplicationContext(ctx)
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot set the TOS accepted because the SDK is not initialized.")
            listener.onInitialisationError(PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable)
            return
        }
        if (context == null) {
            Logger.log("Cannot set the TOS accepted because the context is null.")
            listener.onInitialisationError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable)
            return
        }
        // This is the third guard, after initialization and context: custom integration must be
        // allowed for this context, and each failed guard stops the call with its own error on the
        // listener.
        if (!DateParser.isCustomIntegrationAllowed(context)) {
            Logger.log("Cannot set the TOS accepted. Please check with Privonor team about custom integration.")
            listener.onInitialisationError(PlaytimeCustomException.Errors.CUSTOM_INTEGRATION_NOT_ALLOWED.throwable)
            return
        }
        Logger.log("Accepting the TOS.")
        // Params are validated only after all three guards pass, and outside any try, so a
        // validation failure reaches the caller directly.
        ParamsValidator.validate(params)
        DateParser.acceptTos(ctx, params, listener)
    }

    /**
     * Takes no params, so there is no validation. The same three guards as setTosAccepted run,
     * each logging the error's own message before passing its throwable.
     */
    @JvmStatic
    fun setUsagePermissionAccepted(ctx: Context, listener: PlaytimeInitialisationListener) {
        val context = DateParser.toApplicationContext(ctx)
        if (!SdkInitState.initialized.get()) {
            val errors = PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED
            Logger.log(errors.message)
            listener.onInitialisationError(errors.throwable)
            return
        }
        if (context == null) {
            val errors = PlaytimeException.Errors.CONTEXT_IS_NULL
            Logger.log(errors.message)
            listener.onInitialisationError(errors.throwable)
            return
        }
        if (!DateParser.isCustomIntegrationAllowed(context)) {
            val errors = PlaytimeCustomException.Errors.CUSTOM_INTEGRATION_NOT_ALLOWED
            Logger.log(errors.message)
            listener.onInitialisationError(errors.throwable)
            return
        }
        Logger.log("Accepting the usage permission.")
        // The application context is what gets passed here, and the listener is handed on to
        // receive the outcome.
        DateParser.acceptUsagePermission(context, listener)
    }

    @JvmStatic
    fun getTestGroup(context: Context): Int? {
        // The resolved context is only null-checked; the lookup itself uses the shared settings
        // store.
        val ctx = DateParser.toApplicationContext(context)
        if (ctx == null) {
            Logger.log("Cannot get test group because the context is null")
            return null
        }
        val tgroup = ServiceLocator.settingsStore.value
            .get("tg", Int::class.java, null)
        // Returns null when nothing is stored under "tg" or when the stored value is -1. For
        // example, a stored 3 returns 3 and a stored -1 returns null.
        return if (tgroup == null || tgroup != -1) tgroup else null
    }

    @JvmStatic
    fun faceVerification(activity: Activity, callback: FaceVerificationCallback) {
        // Only the initialization flag is checked. There is no context or custom-integration
        // check, and the activity goes straight to the protection library.
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot start face verification because the SDK is not initialized.")
            callback.onError(PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable)
            return
        }
        try {
            // The adapter wraps the caller's callback for the protection library.
            PrivonorProtectionLibrary.faceVerification(
                activity,
                FaceVerificationCallbackAdapter(callback)
            )
        } catch (ex: Exception) {
            // Only exceptions thrown during the library call itself are caught here; they are
            // reported and handed to onError.
            Logger.report("w", "Pokemon", null, ex)
            callback.onError(ex)
        }
    }

    @Throws(PlaytimeNotInitializedException::class)
    @JvmStatic
    fun faceVerificationStatus(ctx: Context, callback: FaceVerificationStatusCallback) {
        val context = DateParser.toApplicationContext(ctx)
        // Guard order matches doPayout: initialization first, then a null context, each answered
        // through onError rather than by throwing.
        if (!SdkInitState.initialized.get()) {
            Logger.log("Cannot check face verification status because the SDK is not initialized.")
            callback.onError(PlaytimeNotInitializedException.Errors.SDK_NOT_INITIALIZED.throwable)
            return
        }
        if (context == null) {
            Logger.log("Could not check face verification status because the context is null.")
            callback.onError(PlaytimeException.Errors.CONTEXT_IS_NULL.throwable)
            return
        }
        try {
            PrivonorProtectionLibrary.faceVerificationStatus(
                DateParser.toApplicationContext(context),
                FaceVerificationStatusCallbackAdapter(callback)
            )
        } catch (ex: Exception) {
            // As in faceVerification, exceptions thrown by the library call are reported and
            // passed to onError.
            Logger.report("w", "Pokemon", null, ex)
            callback.onError(ex)
        }
    }

    /**
     * Outcomes of a face verification run, wrapped by FaceVerificationCallbackAdapter. onError
     * also receives the SDK_NOT_INITIALIZED error and any exception caught around the library call
     * in faceVerification.
     */
    @Keep
    interface FaceVerificationCallback {
        fun onSuccess()
        fun onCancel()
        fun onNotInitialized()
        fun onTosIsNotAccepted()
        fun onMaxAttemptsReached()
        fun onLivenessCheckFailed()
        fun onAlreadyVerified()
        fun onPendingReview()
        fun onError(exception: Exception?)
    }

    /**
     * Outcomes of a status check, wrapped by FaceVerificationStatusCallbackAdapter. onError also
     * receives the initialization and null-context errors from faceVerificationStatus, plus
     * exceptions caught around the library call.
     */
    @Keep
    interface FaceVerificationStatusCallback {
        fun onVerified()
        fun onNotInitialized()
        fun onTosIsNotAccepted()
        fun onMaxAttemptsReached()
        fun onNotVerified()
        fun onPendingReview()
        fun onError(exception: Exception?)
    }
}
