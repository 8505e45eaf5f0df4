/*
 * Handles the outcome of SDK initialization and decides whether it must run again. On success or
 * failure it updates the shared SdkStateHolder flags, posts a notifier to the UI executor,
 * dispatches an init event with the elapsed time and closes initTimer. resetIfUserChanged compares
 * the incoming PlaytimeOptions with what prefs holds and clears the initialized flag when
 * something differs. The other helpers record the wrapper name and start activity tracking and the
 * device status service.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import io.privonor.internal.InitType
import io.privonor.monitoring.AsyncTimer
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeExtensions
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.PlaytimeUserProfile
import io.privonor.sdk.internal.DateParser
import io.privonor.sdk.internal.DeviceStatusService
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

/**
 * SDK initialization results, reset on changed user state, wrapper name handling
 * and the device status service binding.
 */
class InitRun(
    val context: Context,
    val prefs: ConfigStore,
    initType: InitType,
    initTimer: AsyncTimer,
) {
    val initTimer: AsyncTimer
    val initType: InitType
    /**
     * Set to true only by resetIfUserChanged, when the SDK hash differs from the stored one.
     */
    var needsReinit: Boolean = false
    /**
     * Init durations are System.nanoTime() minus this value, so it has to hold a nanoTime reading
     * taken when initialization starts.
     */
    var startTimeNanos: Long = 0L

    init {
        this.initTimer = initTimer
        this.initType = initType
    }

    /**
     * attributionResponseObserved picks the ending. When true, events are sent and the timer
     * finishes; when false, no event is sent and the timer is cancelled. The flags and UI notifier
     * are set in both cases.
     */
    fun onInitSuccess(context: Context, params: PlaytimeParams?, attributionResponseObserved: Boolean) {
        Logger.log("Initialized successfully.")
        // Sets finished to true and failed to false on success; other code reads these flags.
        SdkStateHolder.isInitFinished.set(true)
        SdkStateHolder.isInitFailed.set(false)
        SdkStateHolder.initialized.set(true)
        ExecutorHolder.executorScope.value.ui(InitFinishedNotifier)
        if (attributionResponseObserved) {
            try {
                val properties = HashMap<String, Long>()
                // Dividing nanoseconds by 1,000,000 gives whole milliseconds; for example,
                // 2,500,000,000 ns becomes 2500.
                properties.put("duration", (System.nanoTime() - startTimeNanos) / 1000000)
                val wasFirstInitFinished = prefs.get("FirstInitFinished", false)
                var eventName: String = if (initType == InitType.AUTO) {
                    "auto_init_finished"
                } else {
                    "init_finished"
                }
                // The first success uses the name first_init_finished and stores the flag. Later
                // successes report auto_init_finished or init_finished, depending on initType.
                if (!wasFirstInitFinished) {
                    eventName = "first_init_finished"
                    prefs.set("FirstInitFinished", java.lang.Boolean.TRUE)
                }
                var event = PrivonorUserEvent(eventName, EventOrigin.SYSTEM, properties, HashMap(), params)
                var eventManager = ServiceLocator.eventManager.value
                eventManager.dispatchEvent(context, event, null)

                eventManager = ServiceLocator.eventManager.value
                // Queued events are sent only after the init event, and then the queue is emptied.
                // If a dispatch throws, the clear is skipped and the queue keeps its events.
                for (pendingEvent in EventManager.pendingEvents) {
                    eventManager.dispatchEvent(context, pendingEvent, null)
                }
                EventManager.pendingEvents.clear()
            } catch (e: Exception) {
                Logger.log("w", "Initializer", "Exception while sending user event", e)
            }
            // Event failures are caught above, so the timer still finishes.
            initTimer.finish()
            return
        } else {
            initTimer.cancel()
            return
        }
    }

    companion object {
        /**
         * Clears SdkStateHolder.initialized when stored state no longer matches playtimeOptions,
         * so the next init runs again; it does nothing while not initialized. The checks run in
         * order, and the first change found skips the rest and falls to the reset at the end.
         */
        @JvmStatic
        fun resetIfUserChanged(initializer: InitRun, playtimeOptions: PlaytimeOptions?) {
            if (SdkStateHolder.initialized.get()) {
                var userState: PlaytimeUserProfile? = null
                val userId = playtimeOptions?.userId
                // A null userId never counts as a change; only a non-null id that differs from the
                // one in prefs does.
                val userIdChanged = userId != null && userId != initializer.prefs.get("g", "")
                if (userIdChanged) {
                    Logger.log(
                        "External user ID has been updated. Resetting initialization to update user state."
                    )
                }
                if (!userIdChanged) {
                    var sdkHashChanged = false
                    // A changed hash is also pushed to the backend client and sets needsReinit
                    // before the reset.
                    if (playtimeOptions != null && playtimeOptions.sdkHash != null) {
                        sdkHashChanged =
                            playtimeOptions.sdkHash != initializer.prefs.get("h", String::class.java, null)
                        if (sdkHashChanged) {
                            initializer.needsReinit = true
                            ServiceLocator.getBackendClient().sdkHash = playtimeOptions.sdkHash
                        }
                        if (sdkHashChanged) {
                            Logger.log("SDK hash has been updated. Resetting initialization to update user state.")
                        }
                    }
                    if (!sdkHashChanged) {
                        var paramsChanged: Boolean
                        val storedParams = ParamsValidator.loadParams()
                        // Both sides empty count as unchanged. Null options or any difference
                        // count as a change; for example, stored empty params with null options
                        // resets.
                        if (storedParams.isEmpty() && playtimeOptions?.params?.isEmpty() == true) {
                            paramsChanged = false
                        } else {
                            paramsChanged =
                                playtimeOptions == null || playtimeOptions.params != storedParams
                            if (paramsChanged) {
                                Logger.log("Playtime params have been updated. Resetting initialization to update user state.")
                            }
                        }
                        if (!paramsChanged) {
                            // The stored extensions are parsed from JSON and compared with the new
                            // ones; with null options they are compared with null.
                            val extensionsChanged = PlaytimeExtensions.fromJson(
                                initializer.prefs.get("PlaytimeSubIds", String::class.java, null)
                            ) != playtimeOptions?.extensions
                            if (extensionsChanged) {
                                Logger.log("Playtime extensions have been updated. Resetting initialization to update user state.")
                            }
                            if (!extensionsChanged) {
                                if (playtimeOptions != null) {
                                    userState = playtimeOptions.userProfile
                                }
                                val useBackendProfile =
                                    initializer.prefs.get("config_UsePublisherProfileData", false)
                                // The profile check runs only when config_UsePublisherProfileData
                                // is true; otherwise the method returns with initialized
                                // untouched.
                                if (!useBackendProfile) {
                                    return
                                }
                                val storedGender = initializer.prefs.get("bb", "")
                                val storedBirthdayText =
                                    initializer.prefs.get("bc", "")
                                val storedBirthday = DateParser.parseDate(storedBirthdayText)
                                // A stored gender or parsed birthday that differs from the new
                                // profile resets here. A null profile never resets.
                                if (userState != null && (storedGender != userState.backendGender || storedBirthday != userState.birthday)) {
                                    SdkStateHolder.initialized.set(false)
                                    Logger.log("User profile has been updated. Resetting initialization to update user state.")
                                    return
                                }
                                return
                            }
                        }
                    }
                }
                SdkStateHolder.initialized.set(false)
            }
        }

        /**
         * A null wrapper name becomes "Java". An empty name, or one equal to the current name,
         * changes nothing; any other name is stored in SdkWrapper and the config store.
         */
        @JvmStatic
        fun setWrapperName(initializer: InitRun, wrapperName: String?) {
            var name = wrapperName
            if (name == null) {
                name = "Java"
            }
            if (!TextUtils.isEmpty(name) && name != SdkWrapper.wrapperName.get()) {
                SdkWrapper.wrapperName.set(name)
                ServiceLocator.configStore.value.set("PRIVONOR_SDK_WRAPPER_NAME", name)
            }
        }
        /**
         * Reports a failed init: clears the state flags, notifies the UI with the exception,
         * dispatches an error event with the message and duration, and passes true to
         * initTimer.finish.
         */
        @JvmStatic
        fun handleInitError(initializer: InitRun, context: Context, e: PlaytimeException, params: PlaytimeParams?) {
            SdkStateHolder.isInitFinished.set(false)
            SdkStateHolder.isInitFailed.set(false)
            SdkStateHolder.initialized.set(false)
            val errorNotifier = InitErrorNotifier(e)
            ExecutorHolder.executorScope.value.ui(errorNotifier)
            val properties = LinkedHashMap<String, String>()
            val metrics = LinkedHashMap<String, Long>()
            val message = e.message
            if (message != null) {
                properties["ErrorMessage"] = message
            }
            metrics["duration"] = (System.nanoTime() - initializer.startTimeNanos) / 1000000
            val wasFirstInitFinished = initializer.prefs.get("FirstInitFinished", false)
            val eventName: String
            var eventName2: String
            // This path does not set FirstInitFinished, so failures are reported as
            // first_init_finished_error until a success stores the flag.
            if (!wasFirstInitFinished) {
                "first_init_finished_error".also { eventName2 = it }
            } else {
                eventName = if (initializer.initType == InitType.AUTO) {
                "auto_init_finished_error"
            } else {
                "init_finished_error"
            }
            eventName2 = eventName
        }
            try {
                val event = PrivonorUserEvent(eventName2, EventOrigin.SYSTEM, metrics, properties, params)
                val eventManager = ServiceLocator.eventManager.value
                eventManager.dispatchEvent(context, event, null)
            } catch (exception: Exception) {
                Logger.log("w", "Initializer", "Exception while sending user event", exception)
            }
            // No error report is sent for the "Not available for this user" message, or for
            // failures caused by Play services being missing or repairable, timeouts, TLS
            // handshake errors or connection errors.
            if (e.message != "Not available for this user" && !ThrowableUtils.isCausedBy(e, GooglePlayServicesNotAvailableException::class.java) && !ThrowableUtils.isCausedBy(e, GooglePlayServicesRepairableException::class.java) && !ThrowableUtils.isCausedBy(e, TimeoutException::class.java) && !ThrowableUtils.isCausedBy(e, SocketTimeoutException::class.java) && !ThrowableUtils.isCausedBy(e, SSLHandshakeException::class.java) && !ThrowableUtils.isCausedBy(e, ConnectException::class.java)) {
                val errorReport = ErrorReport("init")
                errorReport.message = "Error while initializing the SDK"
                errorReport.throwable = e
                errorReport.report()
            }
            initializer.initTimer.finish(true)
        }
        /**
         * Starts app activity tracking first. Then it binds the device status service through the
         * application context and also starts it; any failure is logged, not thrown.
         */
        @JvmStatic
        fun startDeviceStatusService(initializer: InitRun, context: Context) {
            OfferwallPreloader.startAppActivityTracking(context)
            try {
                val intent = Intent(context, DeviceStatusService::class.java)
                context.applicationContext.bindService(
                    intent, PlaytimeServiceConnection(), Context.BIND_AUTO_CREATE
                )
                // A service that is started as well as bound keeps running after the binding ends,
                // until it is stopped.
                context.startService(intent)
                Logger.log("i", "Initializer", "Started DeviceStatusService", null)
            } catch (exception: Exception) {
                Logger.log("w", "Initializer", "Could not start DeviceStatusService", exception)
            }
        }
    }
}
