package io.privonor.core.net

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import io.privonor.sdk.internal.DateParser
import java.util.TreeSet

/**
 * Builds foreground usage intervals from system usage events and sends them, unless a partner app
 * is currently in the foreground.
 */
internal class UsageEventsCollector : UsageCollector() {

    fun collectUsage(context: Context) {

        // Without usage access the system would return no events, so collection stops early.
        if (!DateParser.hasUsagePermission(context)) {
            Logger.log("w", "PrivonorCAT", "Not collecting usage, Permission not accepted", null)
            return
        }

        val applicationContext = context.applicationContext
        val configInstance = ServiceLocator.configStore
        val sem: PrivonorSemaphore? = SemaphoreManager.getSemOrNull(configInstance.value)

        try {
            // A missing or invalid semaphore means another collection may be running; the finally
            // block still releases it.
            if (!isUsageSemaphoreValid(sem)) {
                return
            }

            Logger.log("d", "PrivonorCAT", "Checking Installed Apps before Usage Collection", null)
            // Only the first queued context triggers the installed apps check
            PackageInstallReceiver.pendingContexts.add(applicationContext)
            // The set grows with each call, so only the call that finds it at most one entry long
            // starts the check; later callers just queue their context.
            if (PackageInstallReceiver.pendingContexts.size <= 1) {
                try {
                    PackageInstallReceiver.checkInstalledApps(applicationContext)
                } catch (e: Exception) {
                    PackageInstallReceiver.skipFailedHead()
                    throw e
                }
            }

            val queryEvents = queryUsageEvents(applicationContext)
            // No events means nothing to aggregate, so no usage is sent.
            if (queryEvents == null || !queryEvents.hasNextEvent()) {
                Logger.log(
                    "w", "PrivonorCAT",
                    "USM#queryEvents is null or usage manager returned no events. " +
                            "events == null: " + (queryEvents == null), null
                )
                return
            }

            val sortedEvents = toSortedEvents(queryEvents)

            // If partner app is in foreground, then don't send usage intervals
            if (!sortedEvents.isEmpty()) {
                val lastEvent = sortedEvents.last()

                // Usage is withheld while a partner app is active, either by the resolved
                // foreground package or by the last event being a foreground move of a partner
                // app.
                val lastInForegroundPartnerApp = ForegroundAppResolver.getForegroundPackage(
                    applicationContext
                )?.let { isPartnerApp(applicationContext, it) } == true
                        || when (lastEvent.eventType) {
                    UsageEventRecord.APP_TO_FOREGROUND,
                    UsageEventRecord.APP_TO_FOREGROUND_NO_CLOSE -> isPartnerApp(
                        applicationContext,
                        lastEvent.packageName
                    )

                    else -> false
                }

                if (lastInForegroundPartnerApp) {
                    return
                }

            }
            // An empty event set yields an empty result here, which is still passed to sendUsage.
            val usageEntries = aggregateIntervals(sortedEvents)

            sendUsage(applicationContext, usageEntries)

        } catch (ex: Exception) {
            Logger.log("w", "PrivonorCAT", "Caught Unhandled Exception During Usage Collection", ex)
            val event = EventBuilder("usage-collection")
            event.message = "Exception in Cumulative App Tracker"
            event.throwable = ex
            event.send()
        } finally {
            // Released whether collection succeeded, returned early or failed.
            sem?.releaseIfExpired(configInstance.value)

        }
    }

    companion object {

        /**
         * Walks events in sorted order and pairs foreground moves with the next matching
         * background move. Entries are stored only when valid; stop before start is reported. E.g.
         * foreground A at 100, paused A at 160 gives A 100..160.
         */
        internal fun aggregateIntervals(sortedEvents: TreeSet<UsageEventRecord>): TreeSet<UsageEntry> {
            val usageEntries = TreeSet<UsageEntry>()

            if (sortedEvents.isEmpty()) {
                return usageEntries
            }
            var current: UsageEntry? = null
            val iter = sortedEvents.iterator()
            while (iter.hasNext()) {
                val event = iter.next()
                val type = event.eventType
                // IGNORE is filtered out in toSortedEvents, so reaching this branch is only
                // logged.
                if (type != UsageEventRecord.APP_TO_FOREGROUND_NO_CLOSE &&
                    type != UsageEventRecord.APP_TO_FOREGROUND &&
                    type != UsageEventRecord.APP_TO_BACKGROUND_MATCH_PACKAGE &&
                    type != UsageEventRecord.APP_TO_BACKGROUND_ANY
                ) {
                    val eventType = when (event.eventType) {
                        UsageEventRecord.APP_TO_FOREGROUND -> "APP_TO_FOREGROUND"
                        UsageEventRecord.APP_TO_FOREGROUND_NO_CLOSE -> "APP_TO_FOREGROUND_NO_CLOSE"
                        UsageEventRecord.APP_TO_BACKGROUND_ANY -> "APP_TO_BACKGROUND_ANY"
                        UsageEventRecord.APP_TO_BACKGROUND_MATCH_PACKAGE -> "APP_TO_BACKGROUND_MATCH_PACKAGE"
                        else -> "IGNORE"

                    }
                    Logger.log(
                        "w", "PrivonorCAT",
                        "Found Expected Event Type '$eventType' while Aggregating Usage Intervals", null
                    )
                } else {
                    // The first foreground event opens a new entry
                    if (current == null
                        && (type == UsageEventRecord.APP_TO_FOREGROUND
                                || type == UsageEventRecord.APP_TO_FOREGROUND_NO_CLOSE)
                    ) {

                        // Events before the first foreground move have no open entry and are
                        // dropped.
                        current = UsageEntry(event.packageName, event.className, event.timestamp)

                    } else if (current != null && type == UsageEventRecord.APP_TO_FOREGROUND_NO_CLOSE) {
                        //store the current item.
                        if (current.isValidInterval) {
                            usageEntries.add(current)
                        } else if (current.start > current.stop) {
                            reportUsageError(null, "Skipped Usage Entry with Stop < Start")
                        }
                        //Start a Different Entry
                        current = UsageEntry(event.packageName, event.className, event.timestamp)
                    } else if (current != null && type == UsageEventRecord.APP_TO_FOREGROUND) {

                        // Another foreground event for the same package only extends the stop time
                        // and keeps the entry open.
                        current.stop = event.timestamp

                        //Different App to Foreground, So store the current one and start a new one based
                        //on this event.
                        if (event.packageName != current.packageName) {

                            if (current.isValidInterval) {
                                usageEntries.add(current)
                            } else if (current.start > current.stop) {
                                reportUsageError(null, "Skipped Usage Entry with Stop < Start")
                            }
                            //Start a Different Entry
                            current = UsageEntry(event.packageName, event.className, event.timestamp)

                        }

                    } else if (current != null &&
                        (type == UsageEventRecord.APP_TO_BACKGROUND_ANY ||
                                (DateParser.matches(event.packageName, current.packageName)
                                        && DateParser.matches(event.className, current.activityName)))
                    ) {

                        current.stop = event.timestamp
                        // Either App to Background, or an Expected Source App to Background transitions
                        // This is the final record for this entry, so store it and look for a new entry
                        if (current.isValidInterval) {
                            usageEntries.add(current)
                        } else if (current.start > current.stop) {
                            reportUsageError(null, "Skipped Usage Entry with Stop < Start")
                        }
                        // Cleared so the next foreground event opens a fresh entry.
                        current = null

                    }// else doesn't match package/class -> ignore
                }
            }

            return usageEntries
        }

        /**
         * Returns null when the service is missing, no tracking start time is stored, or the query
         * throws.
         */
        fun queryUsageEvents(context: Context): UsageEvents? {
            return try {
                val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?

                if (usageStatsManager == null) {
                    Logger.log(
                        "w", "PrivonorCAT",
                        "Context#getSystemService(Context.USAGE_STATS_SERVICE) returned null", null
                    )
                    return null
                }

                val now = System.currentTimeMillis()
                // The stored tracking start bounds the query window; 0 means tracking never
                // started.
                val startTime = ServiceLocator.configStore.value.storage.get("bg", 0L)

                if (startTime == 0L) {
                    Logger.log("PrivonorCAT", "Tracking Start Time is 0, returning null")

                    return null
                }

                Logger.log(
                    "d", "PrivonorCAT",
                    "retrieveSystemUsageEvents: Usage Tracking Start time: " + DateParser.formatTimestamp(
                        startTime
                    ),
                    null
                )

                usageStatsManager.queryEvents(startTime, now)
            } catch (ex: Exception) {
                Logger.log("PrivonorCAT", "Caught Exception When Retrieving Usage Events", ex)
                null
            }
        }

        /**
         * Maps raw events to foreground/background kinds and sorts them; unmapped kinds and events
         * without a package name are dropped.
         */
        fun toSortedEvents(queryEvents: UsageEvents): TreeSet<UsageEventRecord> {
            val event = UsageEvents.Event()
            val sorted = TreeSet<UsageEventRecord>()

            while (queryEvents.hasNextEvent()) {
                // A failed read stops the loop and returns what was collected so far.
                if (!queryEvents.getNextEvent(event)) {
                    Logger.log("w", "PrivonorCAT", "UsageEvents#hasNextEvent returned null", null)
                    return sorted
                } else if (event.packageName == null || event.packageName.isEmpty()) {
                    Logger.log("w", "PrivonorCAT", "Package name unset.", Exception("Package name unset."))
                    continue
                }

                val className = event.className

                val timestamp = event.timeStamp

                // Numeric cases cover event types without a usable public constant.
                val mappedType = when (event.eventType) {

                    // All these events correspond to moving to the foreground
                    UsageEvents.Event.MOVE_TO_FOREGROUND,
                    4, // CONTINUE_PREVIOUS_DAY
                    28 -> // USER_UNLOCKED
                        UsageEventRecord.APP_TO_FOREGROUND

                    // These events move the matching package to the background
                    UsageEvents.Event.ACTIVITY_PAUSED,
                    3, // END_OF_DAY
                    UsageEvents.Event.ACTIVITY_STOPPED,
                    24 -> // ACTIVITY_DESTROYED
                        UsageEventRecord.APP_TO_BACKGROUND_MATCH_PACKAGE

                    // These events end any foreground session
                    UsageEvents.Event.SCREEN_NON_INTERACTIVE,
                    UsageEvents.Event.KEYGUARD_SHOWN,
                    UsageEvents.Event.DEVICE_SHUTDOWN,
                    UsageEvents.Event.DEVICE_STARTUP,
                    29 -> // USER_STOPPED
                        UsageEventRecord.APP_TO_BACKGROUND_ANY

                    //Ignored Events
                    else -> UsageEventRecord.IGNORE
                }

                // Readable name kept only for logging and the record; unknown types show their
                // number.
                val eventType = when (event.eventType) {
                    UsageEvents.Event.NONE -> "NONE"
                    UsageEvents.Event.MOVE_TO_FOREGROUND -> "MOVE_TO_FOREGROUND"
                    UsageEvents.Event.ACTIVITY_PAUSED -> "ACTIVITY_PAUSED"
                    3 -> "END_OF_DAY"
                    4 -> "CONTINUE_PREVIOUS_DAY"
                    UsageEvents.Event.CONFIGURATION_CHANGE -> "CONFIGURATION_CHANGE"
                    6 -> "SYSTEM_INTERACTION"
                    UsageEvents.Event.USER_INTERACTION -> "USER_INTERACTION"
                    UsageEvents.Event.SHORTCUT_INVOCATION -> "SHORTCUT_INVOCATION"
                    9 -> "CHOOSER_ACTION"
                    10 -> "NOTIFICATION_SEEN"
                    UsageEvents.Event.STANDBY_BUCKET_CHANGED -> "STANDBY_BUCKET_CHANGED"
                    12 -> "NOTIFICATION_INTERRUPTION"
                    13 -> "SLICE_PINNED_PRIV"
                    14 -> "SLICE_PINNED"
                    UsageEvents.Event.SCREEN_INTERACTIVE -> "SCREEN_INTERACTIVE"
                    UsageEvents.Event.SCREEN_NON_INTERACTIVE -> "SCREEN_NON_INTERACTIVE"
                    UsageEvents.Event.KEYGUARD_SHOWN -> "KEYGUARD_SHOWN"
                    UsageEvents.Event.KEYGUARD_HIDDEN -> "KEYGUARD_HIDDEN"
                    UsageEvents.Event.FOREGROUND_SERVICE_START -> "FOREGROUND_SERVICE_START"
                    UsageEvents.Event.FOREGROUND_SERVICE_STOP -> "FOREGROUND_SERVICE_STOP"
                    21 -> "CONTINUING_FOREGROUND_SERVICE"
                    22 -> "ROLLOVER_FOREGROUND_SERVICE"
                    UsageEvents.Event.ACTIVITY_STOPPED -> "ACTIVITY_STOPPED"
                    24 -> "ACTIVITY_DESTROYED"
                    25 -> "FLUSH_TO_DISK"
                    UsageEvents.Event.DEVICE_SHUTDOWN -> "DEVICE_SHUTDOWN"
                    UsageEvents.Event.DEVICE_STARTUP -> "DEVICE_STARTUP"
                    28 -> "USER_UNLOCKED"
                    29 -> "USER_STOPPED"
                    30 -> "LOCUS_ID_SET"
                    else -> "unknown (" + event.eventType + ")"
                }
                if (mappedType != UsageEventRecord.IGNORE) {
                    sorted.add(UsageEventRecord(event.packageName, timestamp, mappedType, eventType, className))
                }
            }
            return sorted
        }
    }
}
