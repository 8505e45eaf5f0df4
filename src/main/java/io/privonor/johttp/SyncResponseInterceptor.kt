/*
 * Wraps a ResponseInterceptor as an HttpResponseBase value that is compared, hashed and printed by
 * the wrapped interceptor alone.
 */
package io.privonor.johttp

class SyncResponseInterceptor(
    val interceptor: ResponseInterceptor,
) : HttpResponseBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SyncResponseInterceptor) return false
        return interceptor == other.interceptor
    }

    /**
     * Reuses the interceptor's hash so equal wrappers hash alike.
     */
    override fun hashCode(): Int = interceptor.hashCode()

    override fun toString(): String = "Sync(interceptor=$interceptor)"
}
