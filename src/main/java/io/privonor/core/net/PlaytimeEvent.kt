package io.privonor.core.net

import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.DateParser

/**
 * Defaults let Java callers use the overloads; the timestamp is taken when the event is built, not
 * when it is sent.
 */
data class PlaytimeEvent @JvmOverloads constructor(
    val name: String,
    val channel: EventOrigin = EventOrigin.USER,
    val extras: Map<String, Any> = emptyMap(),
    val contexts: Map<String, Any> = emptyMap(),
    val params: PlaytimeParams? = null,
    val timestamp: String = DateParser.formatTimestamp(System.currentTimeMillis())
)
