package io.privonor.sdk

/**
 * The error the SDK reports to the host app, e.g. through PlaytimeCatalogLaunchListener.onError.
 */
open class PlaytimeException : Exception {
    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(cause: Throwable) : super(cause)

    enum class Errors(override val message: String) : SdkError {
        CONTEXT_IS_NULL("Context must not be null."),
        CONTAINER_IS_NULL("Container must not be null."),
        PARTNER_APP_IS_NULL("Partner app must not be null."),
        TOS_NOT_GIVEN("The user has not accepted the terms of service."),
        USAGE_PERMISSION_ALREADY_GIVEN("The usage permission is already given."),
        INTERNAL_ERROR("An internal error occurred."),
        INIT_NOT_RUN_IN_MAIN("Playtime must be initialized on the main process."),
        GET_CATALOG_INTENT_NOT_RUN_IN_MAIN("The catalog intent must be requested on the main process."),
        DEVICE_ERROR("The device is not set up for Playtime."),
        CATALOG_NOT_AVAILABLE("The catalog is not available."),
        BUNDLE_NOT_AVAILABLE("The catalog bundle is not available.");

        override val throwable: PlaytimeException
            get() = PlaytimeException(getCode(PlaytimeException::class.simpleName.toString()), null)

        override fun getThrowable(message: String): PlaytimeException = PlaytimeException(message, null)

        override fun getThrowable(cause: Throwable): PlaytimeException =
            PlaytimeException(getCode(PlaytimeException::class.simpleName.toString()), cause)
    }
}
