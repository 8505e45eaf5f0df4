package io.privonor.core.net

object PlaceholderMapper : (String) -> String {
    /**
     * Maps every input string to "?" no matter what it contains.
     */
    override fun invoke(it: String): String = "?"
    }
