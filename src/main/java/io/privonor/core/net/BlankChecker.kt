package io.privonor.core.net

object BlankChecker {
    @JvmStatic
    fun isBlank(value: String?): Boolean = value == null || value.trim().isEmpty()

    @JvmStatic
    fun isNotBlank(value: String?): Boolean = !isBlank(value)

    @JvmStatic
    fun isAnyBlank(values: Array<out String?>): Boolean = values.any { isBlank(it) }
}
