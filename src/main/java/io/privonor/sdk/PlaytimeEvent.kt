package io.privonor.sdk

/**
 * An SDK event as the publisher hears it: its name and when it happened (epoch milliseconds).
 */
data class PlaytimeEvent(val name: String, val timestamp: Long)
