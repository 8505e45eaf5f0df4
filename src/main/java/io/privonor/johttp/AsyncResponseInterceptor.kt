/*
 * Pairs an async response handler with a time limit as an HttpResponseBase value whose equality,
 * hash and text all depend on both fields.
 */
package io.privonor.johttp

import io.privonor.utils.Time
import kotlin.jvm.internal.Intrinsics

class AsyncResponseInterceptor(
    val interceptor: AsyncResponseHandler,
    val timeout: Time
) : HttpResponseBase() {

    init {
        // Fails at construction if a Java caller passes a null handler; timeout is not checked.
        Intrinsics.checkNotNullParameter(interceptor, "interceptor")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AsyncResponseInterceptor) return false
        return interceptor == other.interceptor && timeout == other.timeout
    }

    override fun hashCode(): Int = 31 * interceptor.hashCode() + timeout.hashCode()

    override fun toString(): String = "Async(interceptor=$interceptor, timeout=$timeout)"
}
