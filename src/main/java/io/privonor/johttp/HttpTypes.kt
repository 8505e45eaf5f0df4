package io.privonor.johttp

import java.util.concurrent.CancellationException

/**
 * The parsed answer to a call: status, headers and body.
 */
class Response<out T>(val code: Int, val headers: Map<String, List<String>>, val body: T)

/**
 * The answer as read from the connection, before it is parsed.
 */
data class RawResponse(val code: Int, val headers: Map<String, List<String>>, val rawBody: String)

/**
 * Why a call failed.
 */
sealed class HttpError(message: String?, cause: Throwable?) : Exception(message, cause) {
    class Http(val code: Int, val body: String) : HttpError("HTTP $code", null)

    class Network(cause: Throwable) : HttpError(cause.message, cause)

    class Timeout(cause: Throwable) : HttpError(cause.message, cause)

    class Cancelled(cause: CancellationException) : HttpError(cause.message, cause)

    class Parse(cause: Throwable) : HttpError(cause.message, cause)

    class Interceptor(cause: Throwable) : HttpError(cause.message, cause)

    class Unknown(cause: Throwable) : HttpError(cause.message, cause)
}

/**
 * The address relative request URLs are resolved against.
 */
class BaseUrl(val url: String) {
    fun resolve(requestUrl: Url): String =
        if (requestUrl.base != null) requestUrl.toString() else requestUrl.encodedBaseAndPath(url) + requestUrl.encodedQuery()
}

/**
 * A step run on each request before it is sent.
 */
abstract class HttpBase

/**
 * A step run on each response before it is parsed.
 */
abstract class HttpResponseBase

fun interface RequestInterceptor {
    fun intercept(request: Request): Request
}

fun interface ResponseInterceptor {
    fun intercept(request: Request, response: RawResponse): RawResponse
}

fun interface AsyncRequestHandler {
    fun intercept(request: Request, onFailure: (Exception) -> Unit, onRequest: (Request) -> Unit)
}

fun interface AsyncResponseHandler {
    fun intercept(request: Request, response: RawResponse, onFailure: (Exception) -> Unit, onResponse: (RawResponse) -> Unit)
}
