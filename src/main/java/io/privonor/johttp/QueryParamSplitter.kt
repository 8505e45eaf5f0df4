/*
 * Trims a pair and splits at the first '=', so "a=b=c" gives [a, b=c].
 */
package io.privonor.johttp

object QueryParamSplitter : (String) -> List<String> {
    override fun invoke(p: String): List<String> = p.trim().split('=', limit = 2)
}
