/*
 * Sends PlaytimeEvent2 events through an optional BackendClient and forwards selected ones to a
 * publisher listener. dispatchEvent first hands the event to the delegate, then, if eventNames
 * maps the event's name, passes a PlaytimeEvent with the mapped name and the current time to the
 * listener. When PlaytimeNotInitializedException is thrown during dispatch the event is queued in
 * the shared pendingEvents list; any other exception is logged and swallowed.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeEvent
import io.privonor.sdk.PlaytimeEventListener
import io.privonor.sdk.PlaytimeNotInitializedException

class EventManager constructor(
        val delegate: BackendClient?
) {

    companion object {
        @Volatile
        var instance: EventManager? = null

        /**
         * The lock the shared instance is created under.
         */
        val eventSerializer = Any()
        /**
         * Lives in the companion, so one queue is shared by every EventManager instance.
         */
        val pendingEvents = ArrayList<PlaytimeEvent2>()
    }

    var listener: PlaytimeEventListener? = null
    val eventNames = mutableMapOf<String, String>()

    @Suppress("TooGenericExceptionCaught")
    @JvmOverloads
    fun dispatchEvent(
            context: Context,
            event: PlaytimeEvent2,
            payload: ExtraPayload? = null
    ) {
        try {
            delegate?.sendEvent(context, event, payload)
            // With a null delegate nothing is sent but the listener is still told; if sendEvent
            // throws, this step is skipped for that event.
            if (event.name in eventNames) {
                eventNames[event.name]?.let { eventName ->
                    Logger.log("i", "EventManager", "sending $eventName event to publisher", null)
                    listener?.onReceive(
                        PlaytimeEvent(eventName, System.currentTimeMillis())
                    )
                }
            }
        } catch (playtimeNotInitializedException: PlaytimeNotInitializedException) {
            pendingEvents.add(event)
        } catch (error: Exception) {
            Logger.log("w", "EventManager", "unable to send ${event.name} event", error)
            Logger.logMessage("Unable to send event ${error.message}")
        }
    }
}
