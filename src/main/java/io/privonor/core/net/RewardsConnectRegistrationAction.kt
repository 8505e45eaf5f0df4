/*
 * Runs a Rewards Connect registration request for an activity and reports the outcome to the
 * caller's listener. It reads the AuthController from the catalog controller, fails at once when
 * the feature flag is off, succeeds at once when the user is already authenticated, and otherwise
 * starts a timing metric, sends a login-flow-started event and registers a RewardsConnectCallback
 * on the controller. Only a request that finds the controller's dismissing flag clear starts the
 * flow itself, either a direct passkey login on the CPU executor or an onboarding bottom sheet
 * shown through the UI executor.
 */
package io.privonor.core.net

import android.app.Activity
import android.graphics.Color
import android.util.Log
import io.privonor.executor.JoExecutorScope
import io.privonor.monitoring.MetricName
import io.privonor.monitoring.SDKMonitor
import io.privonor.sdk.R
import io.privonor.sdk.connect.RewardsConnectRegistrationFailureException
import io.privonor.sdk.connect.RewardsConnectRegistrationListener
import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheetParam

/**
 * As a () -> Unit it can be passed wherever a plain function is expected, and every invoke reads
 * the controller state afresh.
 */
internal class RewardsConnectRegistrationAction(
        private val holder: PlaytimeCatalogController,
        private val activity: Activity,
        private val forceOnboarding: Boolean,
        private val registrationListener: RewardsConnectRegistrationListener
) : () -> Unit {
    /**
     * The lazy catalog settings value is cast to AuthController, so any other type throws
     * ClassCastException here; every result goes through a UiDispatchingRegistrationListener
     * wrapping the caller's listener. The enable flag defaults to false, so a missing setting
     * counts as disabled.
     */
    override fun invoke() {
        (holder.lazyCatalogSettings.value as AuthController).let { authController ->
                UiDispatchingRegistrationListener(
                        registrationListener)
                        .let { uiListener ->
                            if (!authController.settings.get(
                                            "config_EnableRewardsConnect", false)) {
                                // The failure carries an IllegalStateException as its cause; no
                                // timer, event or callback registration happens on this path.
                                uiListener.onFailure(
                                        RewardsConnectRegistrationFailureException(
                                                IllegalStateException(
                                                        "Rewards Connect is not enabled for your app. " +
                                                                "Contact Examplesoft TAM to find out if you are eligible " +
                                                                "to use Rewards Connect."
                                                )
                                        )
                                )
                                return
                            }
                            // An already authenticated user gets success right away, with no timer
                            // started and no login event sent.
                            if (authController.authenticationStateHolder.authenticated) {
                                uiListener.onSuccess()
                                return
                            }
                            // The timer is started only for a real registration attempt; the
                            // monitor value is cast to SDKMonitor and the timer is handed to the
                            // callback along with the UI listener.
                            val timer =
                                    (ServiceLocator.sdkMonitor.value as SDKMonitor)
                                            .startAsyncTimer(
                                                    MetricName.PLAYTIME_PASSKEY_REGISTER
                                            )
                            val callback = RewardsConnectCallback(
                                    uiListener, timer)
                            // The start event is sent for every unauthenticated request, including
                            // one that joins a flow already in progress.
                            authController.eventManager.dispatchEvent(
                                    activity,
                                    PlaytimeEvent2(
                                            "playtime_login_flow_started",
                                            PlaytimeEventType.USER
                                    )
                            )
                            // The callback is added before the flow starts, and a request arriving
                            // while a flow is running only adds its callback here.
                            authController.listeners.add(callback)
                            // dismissing works as an in-progress flag: set before either path
                            // starts, it keeps a second request from opening another passkey login
                            // or bottom sheet. Nothing in this method clears it.
                            if (!authController.dismissing) {
                                authController.dismissing = true
                                // True when the onboarding screen is disabled in config, which
                                // defaults to false, or when forceOnboarding is set; either one
                                // goes straight to passkey login without the bottom sheet.
                                val shouldRegisterViaUriPrefs =
                                        authController.configStateHolder.config.get(
                                                "config_DisableRewardsConnectOnboardingScreen", false) ||
                                                forceOnboarding

                                // The stored iaf flag is reset to false before either path runs.
                                authController.authenticationFinishedHolder.storage
                                        .set("iaf", false)
                                // PasskeyLoginAction runs on the CPU executor, with its third
                                // argument true on this path.
                                if (shouldRegisterViaUriPrefs) {
                                        (ExecutorHolder.executorScope
                                                .value as JoExecutorScope)
                                                .cpu(
                                                        PasskeyLoginAction(
                                                                authController,
                                                                activity,
                                                                true
                                                        )
                                                )
                                } else {
                                    // A fixed default highlight color is used unless the config
                                    // supplies a value that parses.
                                    var highLightColor =
                                            Color.parseColor("#390754")
                                    authController.configStateHolder.config
                                            .get(
                                                    "config_bundle_highlightColor"
                                            )
                                            ?.let { bundleColor ->
                                                try {
                                                        // Color.parseColor throws for a malformed or unknown
                                                        // color string; the catch logs it and keeps the
                                                        // default, so a bad config value doesn't stop the
                                                        // sheet from being built.
                                                        highLightColor =
                                                                Color.parseColor(bundleColor)
                                                } catch (e: Exception) {
                                                        Log.e("Error parsing color", "", e)
                                                }
                                            }
                                    // Title, description and both button labels come from the
                                    // controller's localization; the primary button runs
                                    // LoginScreenTask and the secondary ExecutorTaskLambda, both
                                    // bound to the same controller and activity. The sheet is
                                    // marked not cancelable and is shown by
                                    // PlaytimeLoginScreenAction posted on the UI executor, since
                                    // Android views must be touched on the main thread.
                                    val bottomSheetParam =
                                            PrivonorBottomSheetParam.Builder()
                                                    .setTitle(
                                                            authController
                                                                    .localization
                                                                    .localizedStringFor(
                                                                            PlaytimeConstants
                                                                                    .TITLE))
                                                    .setDescription(
                                                            authController
                                                                    .localization
                                                                    .localizedStringFor(
                                                                            PlaytimeConstants
                                                                                    .DESCRIPTION))
                                                    .setPrimaryAction(
                                                            authController
                                                                    .localization
                                                                    .localizedStringFor(
                                                                            PlaytimeConstants
                                                                                    .PRIMARY_ACTION),
                                                            true,
                                                            LoginScreenTask(
                                                                            authController,
                                                                            activity
                                                                    ))
                                                    .setSecondaryAction(
                                                            authController
                                                                    .localization
                                                                    .localizedStringFor(
                                                                            PlaytimeConstants
                                                                                    .SECONDARY_ACTION),
                                                            true,
                                                            ExecutorTaskLambda(
                                                                            authController,
                                                                            activity
                                                                    ))
                                                    .setPrimaryColor(highLightColor)
                                                    .setCancelable(false)
                                                    .setImageResource(
                                                            R.drawable.rc_logo)
                                                    .build()
                                    (ExecutorHolder.executorScope
                                            .value as JoExecutorScope)
                                            .ui(
                                                    PlaytimeLoginScreenAction(
                                                            authController,
                                                            activity,
                                                            bottomSheetParam
                                                    )
                                            )
                                }
                            }
                        }
        }
    }
}
