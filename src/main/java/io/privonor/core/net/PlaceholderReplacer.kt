/*
 * Replacement function for Regex.replace. It swaps each match for the map value of its first
 * capture group, and keeps the matched text when the key is absent or maps to null.
 */
package io.privonor.core.net

internal class PlaceholderReplacer(
    private val values: Map<String, String?>,
) : Function1<MatchResult, String> {
    override fun invoke(matchResult: MatchResult): String {
        return values[matchResult.groupValues[1]] ?: matchResult.value
    }
}
