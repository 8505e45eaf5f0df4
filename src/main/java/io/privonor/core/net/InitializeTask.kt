/*
 * Runs one SDK initialization pass. It picks a start event name from stored flags, records the
 * wrapper, user id and extensions, and then branches. If the SDK is already initialized it reports
 * success at once. Otherwise it dispatches the start event and sends either an auto-init or a
 * regular init request to the backend. After the request it schedules follow-up work and, when
 * stored flags allow, starts services and engage notifications before calling onInitSuccess. Every
 * failure becomes a PlaytimeException handed to InitRun.handleInitError, with backend status codes
 * mapped to specific error types.
 */
package io.privonor.core.net

import io.privonor.internal.InitType
import io.privonor.protection.PrivonorProtectionNativeException
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.DateParser

internal class InitializeTask(
    private val initializer: InitRun,
    private val autoInit: Boolean,
    private val options: PlaytimeOptions?,
    private val userId: String?,
) : () -> Unit {

    override fun invoke() {
        try {
            // The value is true once a previous init has finished, so first_init_started is used
            // only while that stored flag is false or absent. For example, flag true with autoInit
            // true gives auto_init_started, and flag false gives first_init_started whatever
            // autoInit is.
            val isFirstInit = initializer.prefs
                .getBoolean("FirstInitFinished", false)
            val postfix = if (autoInit) "auto_init_started" else "init_started"
            var eventId = if (isFirstInit) postfix else "first_init_started"

            DateParser.prepareContext(initializer.context)
            val eventParams = HashMap<String, Any>()
            // The event is built here but dispatched only after the already-initialized check, so
            // a repeat call sends no start event.
            val sdkEvent =
                PlaytimeEvent2(eventId, EventSource.SYSTEM, eventParams, HashMap())
            InitRun.setWrapperName(initializer, options?.wrapper)
            WorkScheduler.pruneWorkManager(initializer.context)

            InitRun.resetIfUserChanged(initializer, options)

            // A non-empty userId that differs from the stored value replaces it on the backend
            // client and in prefs; a null, empty or unchanged id leaves both as they are.
            if (!userId.isNullOrEmpty() && userId != initializer.prefs.getString("h", "")) {
                val newUserId = userId
                ServiceLocator.getBackendClient().sdkHash = newUserId
                initializer.prefs.saveUserId(newUserId)
            }

            // params is options.params, or null when options is null. The block validates it and
            // saves the extensions before any early return, so a repeat init still updates them.
            val params = options?.params.also {
                ParamsValidator.validate(it)
                initializer.prefs.saveExtensions(options?.extensions)
            }

            // An already initialized SDK skips the event, the request and the services, and
            // reports success with false as the third argument; every other success path passes
            // true.
            if (SdkStateHolder.initialized.get()) {
                PrivonorLogger.log("Already initialized.")
                initializer.onInitSuccess(initializer.context, params, false)
                return
            }

            PrivonorLogger.log("Initializing SDK with PlaytimeOptions: $options")
            ServiceLocator.eventManager.value.dispatchEvent(initializer.context, sdkEvent)

            // The current time is stored only when firstStartTime() reads 0, so a value written by
            // an earlier init is kept.
            if (initializer.prefs.firstStartTime() == 0L) {
                initializer.prefs.put(
                    "bg",
                    System.currentTimeMillis(),
                )
            }

            InitRun.startDeviceStatusService(initializer, initializer.context)

            // The auto-init request is chosen only for an AUTO init type while the stored "i" flag
            // is not set. Any other case sends the regular init request with the init type. A null
            // read counts as false.
            val isAutoInit = initializer.initType === InitType.AUTO
            val alreadyInited: Boolean = initializer.prefs.read(
                "i",
                Boolean::class.java,
                false,
            ) ?: false
            val autoInitAllowed = isAutoInit && !alreadyInited

            try {
                if (autoInitAllowed) {
                    ServiceLocator.getBackendClient().sendAutoInit(options, initializer.needsReinit)
                } else {
                    ServiceLocator.getBackendClient().sendInitRequest(initializer.context, options, false, initializer.needsReinit, initializer.initType)
                }
            } catch (e: BackendException) {
                // status 406 still finishes the initialization
                if (e.statusCode == 406) {
                    initializer.onInitSuccess(initializer.context, params, true)
                    return
                }
                // Other backend statuses are rethrown to the outer BackendException handler, which
                // maps them to a PlaytimeException.
                throw e
            }

            DateParser.scheduleAfterInit(
                initializer.context,
                autoInitAllowed,
            )

            // When the "i" flag is set and either usage permission is granted or the "bl" flag is
            // set, services and engage notifications start before success is reported. Otherwise
            // success is reported without them, so onInitSuccess runs exactly once on this path.
            run {
                if (initializer.prefs.getBoolean(
                        "i",
                        false,
                    )
                ) {
                    if (DateParser.hasUsagePermission(
                            initializer.context,
                        ) || initializer.prefs.getBoolean(
                            "bl",
                            false,
                        )
                    ) {
                        DateParser.startServices(initializer.context)
                        EngageNotifications.showEngageNotifications(initializer.context)
                        initializer.onInitSuccess(initializer.context, params, true)
                        return
                    }
                }
            }

            initializer.onInitSuccess(initializer.context, params, true)
        } catch (e: PrivonorProtectionNativeException) {
            PrivonorLogger.log("An internal service error related to this build occurred.")

            e.printStackTrace()

            // Native protection errors are reported as INTERNAL_ERROR, with the original exception
            // attached.
            val exception =
                PlaytimeException.Errors.INTERNAL_ERROR.getThrowable(e)

            InitRun.handleInitError(initializer, initializer.context, exception, params = options?.params)
        } catch (e: BackendException) {
            val errorCode = e.statusCode
            var exception: PlaytimeException
            // Only statuses strictly between 800 and 900 count as client errors. Codes 801 to 826
            // map one-to-one to named types; for example, 810 gives ERROR_EVENT_REQUEST. Codes 827
            // to 899 become a ContextNullException carrying the message. Codes 800, 900 and every
            // other value go through HttpErrorMapper.
            if (errorCode > 800 && errorCode < 900) {
                exception = when (errorCode) {
                    801 -> ClientErrorType.DEVICE_ERROR_CODE.toException(e)
                    802 -> ClientErrorType.TOS_OBJECT_NULL.toException(e)
                    803 -> ClientErrorType.CHECK_SUM_NOT_MATCH.toException(e)
                    804 -> ClientErrorType.INIT_JSON_EXCEPTION.toException(e)
                    805 -> ClientErrorType.GENERAL_JSON_EXCEPTION.toException(e)
                    806 -> ClientErrorType.OTHER_ERROR_CODE.toException(e)
                    807 -> ClientErrorType.NO_RESPONSE.toException(e)
                    808 -> ClientErrorType.CHECK_SUM_ALGORITHM.toException(e)
                    809 -> ClientErrorType.UNABLE_TO_UNZIP_BUNDLE.toException(e)
                    810 -> ClientErrorType.ERROR_EVENT_REQUEST.toException(e)
                    811 -> ClientErrorType.ERROR_USAGE_HISTORY_REQUEST.toException(e)
                    812 -> ClientErrorType.ERROR_USER_APP_LIST_REQUEST.toException(e)
                    813 -> ClientErrorType.ERROR_USER_APP_USAGE_REQUEST.toException(e)
                    814 -> ClientErrorType.ERROR_PROFILE_REQUEST.toException(e)
                    815 -> ClientErrorType.ERROR_PAYOUT_REQUEST.toException(e)
                    816 -> ClientErrorType.ERROR_DIAGNOSTIC_REQUEST.toException(e)
                    817 -> ClientErrorType.ERROR_DIAGNOSTIC_DATA_REQUEST.toException(e)
                    818 -> ClientErrorType.ERROR_VIEW_CLICK_REQUEST.toException(e)
                    819 -> ClientErrorType.ERROR_FAILED_CLICK_REQUEST.toException(e)
                    820 -> ClientErrorType.ERROR_NO_CAMPAIGN_AVAILABLE.toException(e)
                    821 -> ClientErrorType.ERROR_WITH_ARGUMENT.toException(e)
                    822 -> ClientErrorType.ERROR_DOWNLOADING_REQUEST.toException(e)
                    823 -> ClientErrorType.ERROR_USER_APP_LIST_IS_EMPTY.toException(e)
                    824 -> ClientErrorType.ERROR_CLICK_URL_AND_CREATIVE_SET_UUID_IS_NULL.toException(e)
                    825 -> ClientErrorType.ERROR_NOT_A_PARTNER_APP.toException(e)
                    826 -> ClientErrorType.ERROR_NO_HOST_FOR_URL.toException(e)
                    else -> ContextNullException(e, "A client error occurred: ${e.localizedMessage}")
                }
            } else {
                exception =
                    HttpErrorMapper.mapHttpError(errorCode, e)
            }

            PrivonorLogger.log("Initialization failed with backend exception. Status code: $errorCode")

            e.printStackTrace()
            InitRun.handleInitError(initializer, initializer.context, exception, options?.params)
        } catch (e: Exception) {
            // Any other exception thrown inside the try, including from onInitSuccess or the
            // services, is wrapped as a plain PlaytimeException.
            PrivonorLogger.log("Initialization failed with exception: ${e.message}")
            e.printStackTrace()

            val exception = PlaytimeException(e)

            InitRun.handleInitError(initializer, initializer.context, exception, options?.params)
        }
    }
}
