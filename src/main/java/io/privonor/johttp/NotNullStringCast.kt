/*
 * Casts any value to String, throwing on null or non-String input.
 */
package io.privonor.johttp

object NotNullStringCast : (Any?) -> String {
    override fun invoke(v: Any?): String = v as String
}
