/*
 * Holds an immutable HTTP client setup: the executor, the Moshi instance, ordered request and
 * response interceptor steps, timeouts, a curl logging flag and an optional base URL. Builder
 * collects steps in mutable lists and freezes snapshots of them in build(). The with* and
 * enhanceMoshi methods return a new client through copy and leave the receiver unchanged, so one
 * configured client can branch into variants. request binds a Call to this client and to the
 * reified response class.
 */
package io.privonor.johttp

import io.privonor.executor.JoExecutorScope
import com.squareup.moshi.Moshi
import io.privonor.utils.Time
import io.privonor.utils.debug
import io.privonor.utils.seconds

class JoHttp private constructor(
    internal val executor: JoExecutorScope,
    internal val moshi: Moshi,
    internal val requestSteps: List<HttpBase>,
    internal val responseSteps: List<HttpResponseBase>,
    internal val asyncInterceptorDefaultTimeout: Time,
    internal val defaultTimeout: Time,
    internal val curlLoggingEnabled: Boolean,
    val baseUrl: BaseUrl?,
) {
    class Builder(private val executor: JoExecutorScope, private val moshi: Moshi) {
        private val requestSteps = mutableListOf<HttpBase>()
        private val responseSteps = mutableListOf<HttpResponseBase>()
        /**
         * Applied to async interceptors that are added without an explicit timeout.
         */
        private var asyncInterceptorsDefaultTimeout: Time = seconds(5L)
        private var defaultTimeout: Time = seconds(30L)
        private var baseUrl: BaseUrl? = null
        /**
         * Curl logging follows the debug flag unless curlLoggingEnabled overrides it.
         */
        private var curlLoggingEnabled: Boolean = debug

        /**
         * The default timeout is read when this is called, so asyncInterceptorDefaultTimeout must
         * be set before adding interceptors for it to reach them; steps added earlier keep the
         * value they got.
         */
        fun addAsyncRequestInterceptor(
            timeout: Time = asyncInterceptorsDefaultTimeout,
            interceptor: AsyncRequestHandler,
        ) = this.apply {
            // Steps are stored in the order they are added.
            requestSteps += AsyncRequestInterceptor(interceptor = interceptor, timeout = timeout)
        }

        fun addAsyncResponseInterceptor(
            timeout: Time = asyncInterceptorsDefaultTimeout,
            interceptor: AsyncResponseHandler,
        ) = this.apply {
            responseSteps += AsyncResponseInterceptor(interceptor = interceptor, timeout = timeout)
        }

        fun addRequestInterceptor(interceptor: RequestInterceptor) = this.apply {
            requestSteps += SyncRequestInterceptor(interceptor = interceptor)
        }

        fun addResponseInterceptor(interceptor: ResponseInterceptor) = this.apply {
            responseSteps += SyncResponseInterceptor(interceptor = interceptor)
        }

        fun asyncInterceptorDefaultTimeout(time: Time): Builder = apply { asyncInterceptorsDefaultTimeout = time }

        fun defaultTimeout(time: Time): Builder = apply { defaultTimeout = time }

        fun baseUrl(base: BaseUrl): Builder = apply { baseUrl = base }

        fun baseUrl(url: String): Builder = apply { baseUrl = BaseUrl(url) }

        fun curlLoggingEnabled(enabled: Boolean): Builder = apply { curlLoggingEnabled = enabled }

        /**
         * toList snapshots both step lists, so builder calls made after build() do not change a
         * client that is already built.
         */
        fun build(): JoHttp = JoHttp(executor,
                                     moshi,
                                     requestSteps.toList(),
                                     responseSteps.toList(),
                                     asyncInterceptorsDefaultTimeout,
                                     defaultTimeout,
                                     curlLoggingEnabled,
                                     baseUrl)
    }

    /**
     * Each parameter defaults to the current value, so callers name only the field they replace.
     */
    private fun copy(executor: JoExecutorScope = this.executor,
                     moshi: Moshi = this.moshi,
                     requestSteps: List<HttpBase> = this.requestSteps,
                     responseSteps: List<HttpResponseBase> = this.responseSteps,
                     defaultTimeout: Time = this.defaultTimeout,
                     asyncInterceptorDefaultTimeout: Time = this.asyncInterceptorDefaultTimeout,
                     curlLoggingEnabled: Boolean = this.curlLoggingEnabled,
                     baseUrl: BaseUrl? = this.baseUrl,
    ) : JoHttp = JoHttp(
        executor = executor,
        moshi = moshi,
        requestSteps = requestSteps,
        responseSteps = responseSteps,
        asyncInterceptorDefaultTimeout = asyncInterceptorDefaultTimeout,
        defaultTimeout = defaultTimeout,
        curlLoggingEnabled = curlLoggingEnabled,
        baseUrl = baseUrl
    )

    /**
     * The new Moshi starts from the current one through newBuilder, so earlier adapters are kept
     * and the original client keeps its own Moshi.
     */
    fun enhanceMoshi(configure: Moshi.Builder.() -> Unit): JoHttp =
        copy( moshi = moshi.newBuilder().apply(configure).build() )

    /**
     * Without an explicit timeout, this client's async default is used; List plus creates a new
     * list with the step at the end.
     */
    fun withAsyncRequestInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncRequestHandler,
    ): JoHttp = copy( requestSteps = requestSteps + AsyncRequestInterceptor(interceptor, timeout) )

    fun withAsyncResponseInterceptor(
        timeout: Time = asyncInterceptorDefaultTimeout,
        interceptor: AsyncResponseHandler,
    ): JoHttp = copy( responseSteps = responseSteps + AsyncResponseInterceptor(interceptor, timeout) )

    fun withRequestInterceptor( interceptor: RequestInterceptor ): JoHttp =
        copy( requestSteps = requestSteps + SyncRequestInterceptor(interceptor) )

    fun withResponseInterceptor( interceptor: ResponseInterceptor ): JoHttp =
        copy( responseSteps = responseSteps + SyncResponseInterceptor(interceptor) )

    /**
     * Being inline and reified, T's Class is resolved at the call site, so callers write
     * request<Foo>(req) with no class argument.
     */
    inline fun <reified T : Any> request( request: Request): Call<T> = Call( client = this, request = request, responseType = T::class.java )
}
