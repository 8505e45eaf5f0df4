package io.privonor.core.net

import java.util.concurrent.ConcurrentHashMap

/**
 * Counts the events the backend client sent, by name.
 */
class AnalyticsManager {
    val sentEvents = ConcurrentHashMap<String, Int>()

    fun recordSent(eventName: String) {
        sentEvents.merge(eventName, 1, Int::plus)
    }
}
