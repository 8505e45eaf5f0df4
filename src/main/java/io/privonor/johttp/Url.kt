/*
 * Describes a URL as an optional base, a path, a query map and a charset, assembled through a
 * mutable Builder whose build() copies the query map. Rendering joins the base, without trailing
 * slashes, to a slash-prefixed path and then adds query pairs encoded by QueryParamEncoder.
 */
package io.privonor.johttp

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

class Url private constructor(
    val base: String?,
    val path: String,
    val queryParams: Map<String, String?>,
    val charset: Charset,
) {
    class Builder {
        var base: String? = null
        var path: String = ""
        val queryParams: MutableMap<String, String?> = mutableMapOf()
        var charset: Charset = StandardCharsets.UTF_8

        fun withBase(base: String?): Builder = apply {
            // Trailing slashes are dropped so the path's leading slash is not doubled.
            this.base = base?.trimEnd('/')
        }

        fun withPath(path: String): Builder = apply {
            this.path = if (path.startsWith("/")) path else "/$path"
        }

        fun appendPath(extra: String): Builder = apply {
            // A blank path becomes an empty prefix, so "" plus "users" gives "/users", and "/api/"
            // plus "/v1" gives "/api/v1".
            val basePath = path.ifBlank { "/" }.trimEnd('/')
            this.path = "$basePath/${extra.removePrefix("/")}"
        }

        fun withQuery(name: String, value: String?): Builder = apply { queryParams[name] = value }
        /**
         * Names already present are overwritten, so the later value wins.
         */
        fun withQueries(params: Map<String, String>): Builder = apply { queryParams.putAll(params) }
        fun withCharset(cs: Charset): Builder = apply { this.charset = cs }
        fun build(): Url = Url(base, path, queryParams.toMap(), charset)
    }

    companion object {
        fun builder(): Builder = Builder()
    }

    /**
     * Uses the base passed in rather than the stored one; a blank path adds nothing.
     */
    internal fun encodedBaseAndPath( effectiveBase: String): String {
        val b = effectiveBase.trimEnd('/')
        val p = if (path.isBlank()) "" else if (path.startsWith("/")) path else "/$path"
        return b + p
    }

    internal fun encodedQuery(): String {
        if (queryParams.isEmpty()) return ""
        return "?" + queryParams.entries.joinToString("&", transform = QueryParamEncoder(this))
    }

    override fun toString(): String {
        val effBase = (base ?: "").ifBlank { "" }
        val full = encodedBaseAndPath(effBase.ifBlank { "" })
        // When both base and path are blank the result is empty and the query is dropped too.
        return if (full.isBlank()) "" else full + encodedQuery()
    }
}
