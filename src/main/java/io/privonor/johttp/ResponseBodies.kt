/*
 * Helpers for reading an HttpURLConnection response body: one reads the charset named in
 * Content-Type, and one wraps the raw stream to undo gzip content encoding.
 */
package io.privonor.johttp

import java.io.InputStream
import java.net.HttpURLConnection
import java.nio.charset.Charset
import java.util.Locale
import java.util.zip.GZIPInputStream

// Reads the charset parameter of the Content-Type header; null when it is missing or not supported.
fun HttpURLConnection.getResponseCharset(): Charset? {
    val contentTypeHeader: String = getHeaderField("Content-Type") ?: return null
    // The first segment, the media type, is dropped, so "text/html; Charset=\"utf-8\"" gives
    // "utf-8"; names that Charset.forName rejects become null.
    return contentTypeHeader.split(';')
        .drop(1)
        .asSequence()
        .map { kv -> kv.trim().split('=', limit = 2) }
        .firstOrNull { parts -> parts.size == 2 && parts[0].equals("charset", ignoreCase = true) }
        ?.get(1)
        ?.trim()
        ?.trim('"')
        ?.let { name -> runCatching { Charset.forName(name) }.getOrNull() }
}

internal fun wrapContentEncoding(stream: InputStream?, encoding: String?): InputStream? {
    if (stream == null) return null

    // Lowercasing with Locale.US lets "GZIP" match under any default locale; every other encoding,
    // including null, returns the stream unchanged.
    return when (encoding?.lowercase(Locale.US)) {
        "gzip" -> GZIPInputStream(stream)
        else -> stream
    }
}
