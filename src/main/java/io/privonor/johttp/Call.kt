/*
 * Builds and runs one HTTP request over HttpURLConnection, either blocking on the caller's thread
 * through execute or in the background through enqueue, with retries driven by the RetryPolicy.
 * Both paths send each attempt through performRequest. That method passes the request through the
 * client's request steps, sends it, reads the body, passes the raw response through the client's
 * response steps, and maps the body to the requested type. The executed flag allows only one of
 * execute or enqueue per instance, and listeners must be registered before that point. The
 * cancelled flag, the current connection and the pending future are shared between the caller's
 * thread and worker threads, so cancel can stop an attempt from outside.
 */
package io.privonor.johttp

import android.util.Log
import io.privonor.utils.toJson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Represents a single HTTP call. Can be executed synchronously ([execute]) or asynchronously
 * ([enqueue]).
 *
 * Callbacks ([onSuccess], [onFailure]) must be set *before* execution. Once execution has started,
 * the call is considered final and further callbacks cannot be modified.
 */
public class Call<T : Any>(
    private val client: JoHttp,
    private val request: Request,
    private val responseType: Class<T>,
    private val retryPolicy: RetryPolicy = RetryPolicy.None,
) {
    /**
     * Flipped once by compareAndSet in execute or enqueue; the listener setters read it, so a
     * second run or a late registration fails with IllegalStateException.
     */
    private val executed = AtomicBoolean(false)
    /**
     * Set only by cancel and never reset; attempts, retries and pipeline steps poll it, so a
     * cancelled instance stays cancelled for its whole life.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * Holds the connection of the attempt in progress so that cancel, running on another thread,
     * can disconnect it; performRequest sets it after opening and clears it in its finally block.
     */
    private val activeConnection = AtomicReference<HttpURLConnection?>(null)

    /**
     * Volatile because these are written on the caller's thread and nulled by cancel or clear from
     * executor threads.
     */
    @Volatile private var onSuccessListener: ((Response<T>) -> Unit)? = null
    @Volatile private var onFailureListener: ((HttpError) -> Unit)? = null
    /**
     * Future of the latest submitted async attempt, kept so cancel can interrupt it; the backoff
     * waits handed to schedule are not stored here.
     */
    @Volatile private var attemptFuture: Future<*>? = null

    /**
     * Sets a listener for successful responses. Must be called before [enqueue] or [execute].
     * Not intended to be used together with [execute] (result will be returned directly).
     */
    public fun onSuccess(listener: (Response<T>) -> Unit): Call<T> {
        check(!executed.get()) { "Cannot set listener after execution started" }
        onSuccessListener = listener
        return this
    }

    /**
     * Sets a listener for failed requests. Must be called before [enqueue] or [execute].
     * Not intended to be used together with [execute] (result will be returned directly).
     */
    public fun onFailure(listener: (HttpError) -> Unit): Call<T> {
        check(!executed.get()) { "Cannot set listener after execution started" }
        onFailureListener = listener
        return this
    }

    /**
     * Executes the call synchronously on the calling thread.
     *
     * Returns a [Result] containing the [Response] on success, or an [HttpError] on failure.
     *
     * This can throw [IllegalStateException] if execution has already started.
     *
     * The registered callbacks via [onSuccess] and [onFailure] are ignored in this case.
     *
     * @return [Result.success] with the [Response] on success, or [Result.failure] with the [HttpError] on failure.
     */
    public fun execute(): Result<Response<T>> {
        // compareAndSet makes the check and the flip one atomic step, so two threads racing to
        // start the same call cannot both pass.
        check(executed.compareAndSet(false, true)) { "Already executed" }
        // Any throwable from the retry loop is caught here and normalized through toHttpError, so
        // the returned failure is always an HttpError.
        val result = runCatching { executeWithRetry() }
        return result.exceptionOrNull()?.let { e -> Result.failure<Response<T>>(e.toHttpError()) } ?: result
    }

    /**
     * Executes the call asynchronously on the JoHttp IO thread.
     * When finished, the result is dispatched on the JoHttp CPU thread calling the callbacks
     * set via [onSuccess] or [onFailure].
     */
    public fun enqueue() {
        check(executed.compareAndSet(false, true)) { "Already executed" }
        // The listeners are read once here and passed down as arguments, so cancel suppresses them
        // through the cancelled flag rather than through the fields it nulls; attempt numbering
        // starts at 1, the count the retry policy receives.
        scheduleAttempt(attempt = 1, onSuccess = onSuccessListener, onFailure = onFailureListener)
    }

    /**
     * Returns a new Call with the specified [policy] and the same
     * configuration as the current call.
     *
     * This way, calls can be reused with different retry policies.
     */
    public fun withRetry(policy: RetryPolicy): Call<T> {
        // The copy starts with fresh executed and cancelled flags and no connection, so it can run
        // even if this instance was already executed; after cancel the copied listeners are null
        // because cancel clears them.
        return Call(client, request, responseType, policy).also { newCall ->
            newCall.onSuccessListener = this.onSuccessListener
            newCall.onFailureListener = this.onFailureListener
        }
    }

    /**
     * Cancels this call.
     *
     * Once cancelled, in-flight network operations are best-effort aborted,
     * no further retries will be scheduled, and future callbacks will not be invoked.
     *
     * It is safe to call [cancel] multiple times.
     */
    public fun cancel() {
        // The flag is set first, so any worker finishing after this point sees it before
        // dispatching a callback or scheduling a retry.
        cancelled.set(true)
        // Interrupting the future's thread only aborts blocking calls that respond to interrupts;
        // the disconnect below aborts socket I/O in progress.
        attemptFuture?.cancel(true)
        // getAndSet hands the connection to one caller only, so repeated cancels do not disconnect
        // it twice; performRequest still disconnects its local reference in its finally block.
        activeConnection.getAndSet(null)?.disconnect()
        onSuccessListener = null
        onFailureListener = null
        attemptFuture = null
    }

    /**
     * Drops listener and future references after the final callback has run; unlike cancel it
     * leaves the cancelled flag as it is.
     */
    private fun clear() {
        onSuccessListener = null
        onFailureListener = null
        attemptFuture = null
    }

    /**
     * Submits one attempt to the IO executor; it is called first from enqueue and again after each
     * backoff delay, and it returns early if cancel happened during the wait.
     */
    private fun scheduleAttempt(
        attempt: Int,
        onSuccess: ((Response<T>) -> Unit)?,
        onFailure: ((HttpError) -> Unit)?,
    ) {
        if (cancelled.get()) return
        try {
            attemptFuture = client.executor.io.submit {
                runAttempt(attempt = attempt, onSuccess = onSuccess, onFailure = onFailure)
            }
        } catch (e: RejectedExecutionException) {
            client.executor.cpu {
                onFailure?.invoke(e.toHttpError())
                clear()
            }
        }
    }

    /**
     * Runs on an IO thread and, after one request, decides whether to report success, report
     * failure or schedule the next attempt.
     */
    private fun runAttempt(
        attempt: Int,
        onSuccess: ((Response<T>) -> Unit)?,
        onFailure: ((HttpError) -> Unit)?,
    ) {
        val result = runCatching { performRequest() }
        // A result that arrives after cancel is dropped with no callback either way.
        if (cancelled.get()) return

        result.fold(
            { response ->
                client.executor.cpu {
                    onSuccess?.invoke(response)
                    clear()
                }
            },
            { e ->
                val error = e.toHttpError()

                // Retrying stops when the attempts are used up or the policy declines this error;
                // with maxAttempts 3, the third failure is reported because 3 >= 3.
                if (cancelled.get() ||
                    attempt >= retryPolicy.maxAttempts ||
                    !retryPolicy.shouldRetry(attempt, error)
                ) {
                    client.executor.cpu {
                        onFailure?.invoke(error)
                        clear()
                    }
                } else {
                    // The delay is handed to the executor's schedule rather than slept here, so
                    // this attempt's thread returns at once; the next attempt carries the same
                    // captured listeners.
                    val delay = retryPolicy.backoff(attempt)
                    client.executor.io.schedule(delay) {
                        scheduleAttempt(attempt = attempt + 1, onSuccess = onSuccess, onFailure = onFailure)
                    }
                }
            },
        )
    }

    /**
     * Blocking counterpart of runAttempt, with the same retry test but a Thread.sleep backoff on
     * the caller's thread. For example, with maxAttempts 3 and a policy that retries timeouts,
     * three timeouts sleep backoff(1), then backoff(2), and the third HttpError.Timeout is thrown.
     */
    private fun executeWithRetry(): Response<T> {
        var attempt = 1
        while (true) {
            // Checked at the top of each pass, so a cancel during the previous sleep stops the
            // next attempt before any network work.
            if (cancelled.get()) throw HttpError.Cancelled(CancellationException("Cancelled"))
            try {
                return performRequest()
            } catch (e: Throwable) {
                val error = e.toHttpError()
                if (cancelled.get() ||
                    attempt >= retryPolicy.maxAttempts ||
                    !retryPolicy.shouldRetry(attempt, error)
                ) {
                    throw error
                }
                val delay = retryPolicy.backoff(attempt)
                try {
                    Thread.sleep(delay.toMillis())
                } catch (_: InterruptedException) {
                    // Restoring the interrupt flag lets the caller's code still observe the
                    // interrupt after the Cancelled error propagates.
                    Thread.currentThread().interrupt()
                    throw HttpError.Cancelled(CancellationException("Interrupted during backoff"))
                }
                attempt++
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(HttpError::class)
    private fun performRequest(): Response<T> {
        // The request steps run through ioWithTimeoutBlocking with the client default timeout, and
        // any failure there is rethrown as an HttpError before a connection is opened.
        val preparedRequest = client.executor
            .ioWithTimeoutBlocking(client.defaultTimeout) {
                applyRequestPipelineBlocking(client, request) { cancelled.get() }
            }.getOrElse { throw it.toHttpError() }

        // With a base URL, the request URL is resolved against it; without one, the request URL is
        // used as given.
        val resolvedUrl = client.baseUrl?.let { base -> base.resolve(preparedRequest.url) } ?: preparedRequest.url.toString()
        var connection: HttpURLConnection? = null
        try {
            val url = URL(resolvedUrl)
            // Publishing the connection right after opening keeps it reachable by cancel for the
            // whole exchange: connect, write and read.
            connection = (url.openConnection() as HttpURLConnection).also { activeConnection.set(it) }
            connection.instanceFollowRedirects = true
            // Per-request timeouts win over the client default; the Duration is converted to
            // milliseconds and narrowed to Int, as HttpURLConnection takes an int.
            connection.connectTimeout = (preparedRequest.connectTimeout ?: client.defaultTimeout).toMillis().toInt()
            connection.readTimeout = (preparedRequest.readTimeout ?: client.defaultTimeout).toMillis().toInt()
            connection.useCaches = false
            connection.doInput = true
            connection.requestMethod = preparedRequest.method.name
            // gzip is set before the request headers are applied, so an Accept-Encoding header
            // supplied by the request replaces it.
            if (connection.getRequestProperty("Accept-Encoding") == null) {
                connection.setRequestProperty("Accept-Encoding", "gzip")
            }

            for ((key, value) in preparedRequest.headers) {
                connection.setRequestProperty(key, value)
            }

            // Content-Type defaults to JSON only when no header supplied one, e.g.
            // "application/json; charset=UTF-8" for a UTF-8 request; writeBody may replace it for
            // Bytes bodies.
            if (preparedRequest is Request.WithBody) {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty(
                        "Content-Type",
                        "application/json; charset=${preparedRequest.charset.name()}",
                    )
                }
                // Logging runs before writeBody, so a content type that writeBody sets for a Bytes
                // body does not appear in the curl line.
                logCurl(request = preparedRequest, connection = connection)
                writeBody(connection = connection, body = preparedRequest.body, charset = preparedRequest.charset)
            } else {
                logCurl(request = preparedRequest, connection = connection)
            }

            // Reading responseCode sends the request and waits for the status line, so connect and
            // read timeouts surface here as SocketTimeoutException.
            val responseCode = connection.responseCode
            // HttpURLConnection stores the status line under a null key in headerFields, so null
            // keys are dropped before the map is built.
            val headers = connection.headerFields.orEmpty().mapNotNull { (key, value) ->
                if (key == null) null else key to value
            }.toMap()
            // Falls back to the request charset when the response declares none.
            val charset = connection.getResponseCharset() ?: preparedRequest.charset

            // Statuses that carry no body (1xx, 204, 205, 304) skip stream reading and give an
            // empty payload.
            val payload: String = if (responseCode == HttpURLConnection.HTTP_NO_CONTENT || responseCode == HTTP_RESET_CONTENT ||
                responseCode == HttpURLConnection.HTTP_NOT_MODIFIED || responseCode in 100..199
            ) {
                ""
            } else {
                // Error statuses are read from errorStream so their body can be attached to the
                // error; a 404 with a JSON error body ends up as HttpError.Http(404, thatBody).
                val stream = if (responseCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                }

                // When wrapContentEncoding returns null the payload is empty; otherwise the stream
                // is read fully as text in the chosen charset and closed.
                wrapContentEncoding(stream, connection.contentEncoding)
                    ?.let { inputStream ->
                        BufferedInputStream(inputStream).use { it.reader(charset).use { reader -> reader.readText() } }
                    } ?: ""
            }

            val rawResponse = RawResponse(code = responseCode, headers = headers, rawBody = payload)
            // Non-2xx codes fail here, before any response step runs, so response steps only
            // receive 2xx responses.
            if (responseCode !in 200..299) throw HttpError.Http(code = responseCode, body = payload)

            val interceptedRawResponse = applyResponseSteps(
                client = client,
                request = preparedRequest,
                response = rawResponse,
                handleCancelled = { cancelled.get() },
            )
            // Checked again because a response step may rewrite the code; a step that turns 200
            // into 401 fails the call with HttpError.Http(401, ...).
            if (interceptedRawResponse.code !in 200..299) {
                throw HttpError.Http(code = interceptedRawResponse.code, body = interceptedRawResponse.rawBody)
            }

            // Unit and String bypass Moshi: Unit ignores the body and String returns it as text.
            // Any other type is parsed leniently, and a JSON null counts as a parse failure.
            val mappedRawResponse: T = when (responseType) {
                Unit::class.java -> Unit as T
                String::class.java -> interceptedRawResponse.rawBody as T
                else -> try {
                    client.moshi.adapter(responseType).lenient().fromJson(interceptedRawResponse.rawBody)
                        ?: throw HttpError.Parse(NullPointerException("Null JSON"))
                } catch (e: HttpError) {
                    // Rethrown unchanged so the null-JSON Parse error above is not wrapped in a
                    // second Parse.
                    throw e
                } catch (e: Throwable) {
                    throw HttpError.Parse(e)
                }
            }

            return Response(
                code = interceptedRawResponse.code,
                headers = interceptedRawResponse.headers,
                body = mappedRawResponse,
            )
        } catch (e: CancellationException) {
            // CancellationException and SocketTimeoutException are matched before the generic
            // branch so they keep their specific error types.
            throw HttpError.Cancelled(e)
        } catch (e: SocketTimeoutException) {
            throw HttpError.Timeout(e)
        } catch (e: HttpError) {
            // HttpErrors from the pipeline, the status checks or parsing pass through unchanged.
            throw e
        } catch (e: Throwable) {
            // Anything else, such as a refused connection or a malformed URL, is reported as
            // HttpError.Network, whereas toHttpError would give Unknown.
            throw HttpError.Network(e)
        } finally {
            // Runs on every exit, so each attempt disconnects its connection and clears the shared
            // reference even when cancel has already disconnected it.
            connection?.disconnect()
            activeConnection.set(null)
        }
    }

    /**
     * Writes the body after the headers are set; an Empty body writes nothing and leaves doOutput
     * untouched.
     */
    private fun writeBody(connection: HttpURLConnection, body: Request.Body, charset: Charset) {
        when (body) {
            Request.Body.Empty -> Unit
            is Request.Body.Json -> {
                connection.doOutput = true
                // JSON is serialized with the body's declared type and encoded in the request
                // charset; no fixed-length mode is set for it.
                val json = client.moshi.toJson(body.type, body.value)

                BufferedOutputStream(connection.outputStream).use {
                    it.write(json.toByteArray(charset))
                }
            }

            is Request.Body.Bytes -> {
                connection.doOutput = true
                // A Bytes body's own content type replaces any Content-Type chosen earlier; when
                // it has none, the earlier value stays.
                body.contentType?.let { contentType ->
                    connection.setRequestProperty("Content-Type", contentType)
                }
                // Fixed-length mode declares the Content-Length up front, e.g. 512 for a 512-byte
                // array, and must be set before outputStream is opened.
                connection.setFixedLengthStreamingMode(body.bytes.size)
                BufferedOutputStream(connection.outputStream).use {
                    it.write(body.bytes)
                }
            }
        }
    }

    /**
     * Builds a debug curl line from the connection's current request properties only when curl
     * logging is enabled; Bytes bodies are shown by size only, and JSON bodies are serialized a
     * second time just for the log.
     */
    private fun logCurl(request: Request, connection: HttpURLConnection) {
        if (!client.curlLoggingEnabled) return

        val curlBuilder = StringBuilder("curl -X ${request.method.name} ")
        // A header with several values is joined with commas into one -H flag.
        connection.requestProperties.forEach { (key, headers) ->
            curlBuilder.append("-H '${key}: ${headers.joinToString(",", transform = { it })}' ")
        }
        if (request is Request.WithBody) {
            when (val body = request.body) {
                Request.Body.Empty -> {}
                is Request.Body.Bytes -> {
                    curlBuilder.append("--data-binary '<${body.bytes.size} bytes>' ")
                }

                is Request.Body.Json -> {
                    val json = client.moshi.toJson(body.type, body.value)
                    // Single quotes are backslash-escaped to keep the quoted argument intact, e.g.
                    // it's becomes it\'s.
                    curlBuilder.append("--data '${json.replace("'", "\\'")}' ")
                }
            }
        } else {
            // Requests without a body need no extra flags.
            when (request) {
                is Request.Get -> {}
                is Request.Delete -> {}
            }
        }
        curlBuilder.append("'${connection.url}'")
        Log.d("Johttp", "-----------------\n$curlBuilder\n-----------------")
    }

    /**
     * Runs the client's request steps on the given request, blocking while asynchronous
     * interceptors finish or time out.
     */
    @Throws(HttpError::class)
    private fun applyRequestPipelineBlocking(
        client: JoHttp,
        request: Request,
        isCancelled: () -> Boolean,
    ): Request {
        // Each step receives the previous step's output, so the order of client.requestSteps is
        // the order in which the request is transformed.
        var interceptedRequest = request
        for (step in client.requestSteps) {
            if (isCancelled()) throw HttpError.Cancelled(CancellationException("Cancelled"))
            when (step) {
                is AsyncRequestInterceptor -> {
                    // The called flag, result, failure and latch are shared with the timeout task
                    // and the handlers created below; this thread blocks on the latch, then reads
                    // failure and result.
                    val latch = CountDownLatch(1)
                    val called = AtomicBoolean(false)
                    val result: AtomicReference<Request?> = AtomicReference(interceptedRequest)
                    val failure = AtomicReference<Exception?>(null)
                    val timeoutTask = InterceptorTimeoutTask(
                        called,
                        failure,
                        step,
                        latch,
                    )
                    // The timeout is scheduled before intercept is called, so an interceptor that
                    // never calls back is still bounded by step.timeout.
                    client.executor.cpu.schedule(step.timeout, timeoutTask)
                    val successHandler = RequestInterceptorSuccessHandler(
                        called,
                        result,
                        client,
                        timeoutTask,
                        latch,
                    )
                    val failureHandler = InterceptorFailureHandler(
                        called,
                        failure,
                        client,
                        timeoutTask,
                        latch,
                    )
                    step.interceptor.intercept(
                        interceptedRequest,
                        onFailure = failureHandler,
                        onRequest = successHandler,
                    )

                    try {
                        // await has no limit of its own; the bound comes from the scheduled
                        // timeout task.
                        latch.await()
                    } catch (_: InterruptedException) {
                        Thread.currentThread().interrupt()
                        throw HttpError.Cancelled(CancellationException("Interrupted"))
                    }
                    // Rechecked after the wait because cancel may have happened while the
                    // interceptor was running.
                    if (isCancelled()) throw HttpError.Cancelled(CancellationException("Cancelled"))
                    // A recorded failure is checked first and wins over any result.
                    failure.get()?.let {
                        throw HttpError.Interceptor(it)
                    }
                    // A null result is treated as an interceptor failure rather than passed to the
                    // next step.
                    interceptedRequest = result.get()
                        ?: throw HttpError.Interceptor(NullPointerException("Interceptor returned null"))
                }

                is SyncRequestInterceptor -> {
                    // Sync interceptors run inline on this thread with no timeout.
                    interceptedRequest = step.interceptor.intercept(interceptedRequest)
                }
            }
        }
        return interceptedRequest
    }

    internal companion object {
        /**
         * Maps any throwable to an HttpError and passes HttpErrors through; causes it does not
         * recognize become Unknown here, while performRequest wraps them as Network.
         */
        internal fun Throwable.toHttpError(): HttpError = when (this) {
            is HttpError -> this
            is CancellationException -> HttpError.Cancelled(this)
            is SocketTimeoutException -> HttpError.Timeout(this)
            else -> HttpError.Unknown(this)
        }

        /**
         * Response counterpart of the request pipeline: each step receives the prepared request
         * and the previous step's RawResponse, with the same cancel checks, timeout and latch wait
         * for each async step.
         */
        @Throws(HttpError::class)
        private fun applyResponseSteps(
            client: JoHttp,
            request: Request,
            response: RawResponse,
            handleCancelled: () -> Boolean,
        ): RawResponse {
            var interceptedResponse = response
            for (step in client.responseSteps) {
                if (handleCancelled()) throw HttpError.Cancelled(CancellationException("Cancelled"))
                when (step) {
                    is AsyncResponseInterceptor -> {
                        val latch = CountDownLatch(1)
                        val called = AtomicBoolean(false)
                        val result: AtomicReference<RawResponse?> = AtomicReference(interceptedResponse)
                        val failure = AtomicReference<Exception?>(null)
                        val timeoutTask = ResponseInterceptorTimeoutTask(
                            called,
                            failure,
                            step,
                            latch,
                        )
                        client.executor.cpu.schedule(step.timeout, timeoutTask)
                        val successHandler = ResponseInterceptorSuccessHandler(
                            called,
                            result,
                            client,
                            timeoutTask,
                            latch,
                        )
                        val failureHandler = ResponseInterceptorFailureHandler(
                            called,
                            failure,
                            client,
                            timeoutTask,
                            latch,
                        )
                        step.interceptor.intercept(
                            request,
                            interceptedResponse,
                            onFailure = failureHandler,
                            onResponse = successHandler,
                        )

                        try {
                            latch.await()
                        } catch (_: InterruptedException) {
                            Thread.currentThread().interrupt()
                            throw HttpError.Cancelled(CancellationException("Interrupted"))
                        }
                        if (handleCancelled()) throw HttpError.Cancelled(CancellationException("Cancelled"))
                        failure.get()?.let {
                            throw HttpError.Interceptor(it)
                        }
                        interceptedResponse = result.get()
                            ?: throw HttpError.Interceptor(NullPointerException("Interceptor returned null"))
                    }

                    is SyncResponseInterceptor -> {
                        interceptedResponse = step.interceptor.intercept(request, interceptedResponse)
                    }
                }
            }
            return interceptedResponse
        }

        /**
         * 205 Reset Content, one of the statuses treated as having no body.
         */
        private const val HTTP_RESET_CONTENT = 205
    }
}
