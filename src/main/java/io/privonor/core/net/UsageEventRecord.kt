package io.privonor.core.net

/**
 * One system usage event, mapped to what it means for a usage interval; records sort by time.
 */
data class UsageEventRecord(
    val packageName: String,
    val timestamp: Long,
    val eventType: Int,
    val eventName: String,
    val className: String?,
) : Comparable<UsageEventRecord> {

    override fun compareTo(other: UsageEventRecord): Int =
        compareValuesBy(this, other, { it.timestamp }, { it.packageName }, { it.eventType }, { it.className })

    companion object {
        const val IGNORE = 0
        const val APP_TO_FOREGROUND = 1
        const val APP_TO_FOREGROUND_NO_CLOSE = 2
        const val APP_TO_BACKGROUND_MATCH_PACKAGE = 3
        const val APP_TO_BACKGROUND_ANY = 4
    }
}
