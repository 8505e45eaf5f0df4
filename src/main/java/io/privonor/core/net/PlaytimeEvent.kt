/*
 * Defines the event record dispatched by the SDK and its origin enum, plus several alias names for
 * both.
 */
package io.privonor.core.net

import io.privonor.sdk.PlaytimeParams
import io.privonor.sdk.internal.DateParser

data class PlaytimeEvent @JvmOverloads constructor(
    val name: String,
    val channel: EventOrigin = EventOrigin.USER,
    val extras: Map<String, Any?> = emptyMap(),
    val contexts: Map<String, Any?> = emptyMap(),
    val params: PlaytimeParams? = null,
    val timestamp: String = DateParser.formatTimestamp(System.currentTimeMillis())
)

/**
 * Who caused an event: the user, the SDK itself or the publisher's app.
 */
enum class EventOrigin { USER, SYSTEM, PUBLISHER }

typealias PlaytimeEvent2 = PlaytimeEvent
typealias PrivonorUserEvent = PlaytimeEvent
typealias Event = PlaytimeEvent
typealias EventSource = EventOrigin
typealias PlaytimeEventType = EventOrigin
