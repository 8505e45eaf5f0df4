package io.privonor.sdk

import io.privonor.core.net.HashUtils

/**
 * One error constant of the SDK: its text and the exception that reports it.
 */
interface SdkError {
    val message: String?

    val throwable: Exception

    fun getThrowable(message: String): Exception

    fun getThrowable(cause: Throwable): Exception

    /**
     * The code names the error by a hash of the exception class and the constant's ordinal.
     */
    fun getCode(className: String): String =
        HashUtils.sha256Prefix(className) + "-" + (this as Enum<*>).ordinal + (message?.let { ": $it" } ?: "")
}
