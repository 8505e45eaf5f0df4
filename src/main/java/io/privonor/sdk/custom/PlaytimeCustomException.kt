/*
 * Supplies an internal SDK exception whose nested enum holds fixed error messages and builds
 * exceptions from either a caller's message or a getCode result, optionally with a cause.
 */
package io.privonor.sdk.custom

import io.privonor.sdk.SdkError

internal class PlaytimeCustomException @JvmOverloads constructor(message: String, cause: Throwable? = null) :
    Exception(message, cause) {

    internal enum class Errors : SdkError {

        CUSTOM_INTEGRATION_NOT_ALLOWED {
            override val message: String
                get() = "Please check with privonor team about custom integration."
        },
        REQUEST_PARTNER_APPS_NOT_IN_MAIN {
            override val message: String
                get() = "requestPartnerApps must be called on the main process."
        };

        /**
         * Each constant must override this, so a new constant without a message will not compile.
         */
        abstract override val message: String

        // The error code is derived from the exception's simple class name.
        override val throwable: PlaytimeCustomException
            get() = PlaytimeCustomException(getCode(PlaytimeCustomException::class.simpleName.toString()))

        /**
         * Passes the caller's text straight through, skipping getCode and attaching no cause.
         */
        override fun getThrowable(message: String): PlaytimeCustomException = PlaytimeCustomException(message)

        /**
         * Keeps the original throwable as the cause, using the same getCode input as the throwable
         * property.
         */
        override fun getThrowable(cause: Throwable): PlaytimeCustomException =
            PlaytimeCustomException(getCode(PlaytimeCustomException::class.simpleName.toString()), cause)
    }
}
