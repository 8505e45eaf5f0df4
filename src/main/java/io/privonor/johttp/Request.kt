package io.privonor.johttp

import io.privonor.utils.Time
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * One HTTP request: method, URL, headers, charset, optional timeouts and, for POST/PUT, a body.
 */
sealed class Request {
    abstract val url: Url
    abstract val method: Method
    abstract val headers: Map<String, String>
    abstract val charset: Charset
    abstract val connectTimeout: Time?
    abstract val readTimeout: Time?

    enum class Method { GET, POST, PUT, DELETE }

    data class Get(
        override val url: Url,
        override val headers: Map<String, String> = emptyMap(),
        override val charset: Charset = StandardCharsets.UTF_8,
        override val connectTimeout: Time? = null,
        override val readTimeout: Time? = null,
    ) : Request() {
        override val method: Method get() = Method.GET
    }

    data class Delete(
        override val url: Url,
        override val headers: Map<String, String> = emptyMap(),
        override val charset: Charset = StandardCharsets.UTF_8,
        override val connectTimeout: Time? = null,
        override val readTimeout: Time? = null,
    ) : Request() {
        override val method: Method get() = Method.DELETE
    }

    sealed class WithBody : Request() {
        abstract val body: Body
    }

    data class Post(
        override val url: Url,
        override val body: Body = Body.Empty,
        override val headers: Map<String, String> = emptyMap(),
        override val charset: Charset = StandardCharsets.UTF_8,
        override val connectTimeout: Time? = null,
        override val readTimeout: Time? = null,
    ) : WithBody() {
        override val method: Method get() = Method.POST
    }

    sealed class Body {
        object Empty : Body()

        class Json(val value: Any?, val type: Type) : Body()

        class Bytes(val bytes: ByteArray, val contentType: String? = null) : Body()
    }

    class BodyBuilder {
        var body: Body = Body.Empty

        fun json(value: Any?, type: Type) {
            body = Body.Json(value, type)
        }

        fun bytes(bytes: ByteArray, contentType: String?) {
            body = Body.Bytes(bytes, contentType)
        }
    }

    class PostBuilder(private val url: Url) {
        private val headers = LinkedHashMap<String, String>()
        private var body: Body = Body.Empty

        fun header(name: String, value: String) = apply { headers[name] = value }

        fun body(block: (BodyBuilder) -> Any?) = apply { body = BodyBuilder().also { block(it) }.body }

        fun build(): Post = Post(url = url, body = body, headers = headers.toMap())
    }

    companion object {
        /**
         * A full address ("https://host/path?query") or a path to resolve against the client's
         * base URL.
         */
        fun stringToUrl(url: String): Url {
            val builder = Url.builder()
            val query = url.substringAfter('?', "")
            val withoutQuery = url.substringBefore('?')
            val schemeEnd = withoutQuery.indexOf("://")
            if (schemeEnd >= 0) {
                val pathStart = withoutQuery.indexOf('/', schemeEnd + 3)
                builder.withBase(if (pathStart < 0) withoutQuery else withoutQuery.substring(0, pathStart))
                builder.withPath(if (pathStart < 0) "" else withoutQuery.substring(pathStart))
            } else {
                builder.withPath(withoutQuery)
            }
            if (query.isNotEmpty()) {
                for (pair in query.split('&')) {
                    builder.withQuery(
                        java.net.URLDecoder.decode(pair.substringBefore('='), "UTF-8"),
                        java.net.URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8"),
                    )
                }
            }
            return builder.build()
        }

        fun post(url: Url, block: (PostBuilder) -> Any?): Post = PostBuilder(url).also { block(it) }.build()

        fun get(url: Url): Get = Get(url)
    }
}

fun Request.withHeader(name: String, value: String): Request = when (this) {
    is Request.Get -> copy(headers = headers + (name to value))
    is Request.Delete -> copy(headers = headers + (name to value))
    is Request.Post -> copy(headers = headers + (name to value))
}
