/*
 * Turns one map entry into a key=value query pair, encoding both sides with the URL's charset.
 */
package io.privonor.johttp

import java.net.URLEncoder

class QueryParamEncoder(val url: Url) : (Map.Entry<String, String?>) -> String {
    override fun invoke(entry: Map.Entry<String, String?>): String {
        val k = entry.key
        val v = entry.value
        val encodedKey = URLEncoder.encode(k, url.charset.name())
        // A null value gives an empty right side, so key "q" with null becomes "q=".
        val encodedValue = v?.let { URLEncoder.encode(it, url.charset.name()) } ?: ""
        return "$encodedKey=$encodedValue"
    }
}
