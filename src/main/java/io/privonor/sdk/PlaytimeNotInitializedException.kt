package io.privonor.sdk

/**
 * Reported when a call needs an initialized SDK and the SDK is not initialized.
 */
class PlaytimeNotInitializedException(message: String?, cause: Throwable? = null) : PlaytimeException(message, cause) {

    enum class Errors(override val message: String) : SdkError {
        SDK_NOT_INITIALIZED("Playtime is not initialized.");

        override val throwable: PlaytimeNotInitializedException
            get() = PlaytimeNotInitializedException(getCode(PlaytimeNotInitializedException::class.simpleName.toString()))

        override fun getThrowable(message: String): PlaytimeNotInitializedException = PlaytimeNotInitializedException(message)

        override fun getThrowable(cause: Throwable): PlaytimeNotInitializedException =
            PlaytimeNotInitializedException(getCode(PlaytimeNotInitializedException::class.simpleName.toString()), cause)
    }
}
