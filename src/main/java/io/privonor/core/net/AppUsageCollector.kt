package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.DateParser
import org.json.JSONException
import org.json.JSONObject
import java.util.TreeSet

class AppUsageCollector : UsageCollector() {
    /**
     * A null context or a missing usage permission returns early, before the semaphore is read, so
     * the finally block never runs on those paths.
     */
    fun collectUsage(context: Context?) {
        if (context == null) {
            Logger.log("w", "Playtime", "Null context passed to collectUsage", null)
            return
        }

        if (!DateParser.isUsagePermissionAccepted(context)) {
            Logger.log("w", "Playtime", "Not collecting usage, Permission not accepted", null)
            return
        }

        Logger.log("w", "Playtime", "collect method called", null)

        val config = ServiceLocator.getConfigStore()
        val sem = config.semaphore

        try {
            // Sampling happens only while the semaphore is valid; otherwise the call does nothing
            // except the release check in finally.
            if (isUsageSemaphoreValid(sem)) {
                val usageTS = System.currentTimeMillis()
                val currentApp = ForegroundAppResolver.getForegroundPackage(context)

                if (currentApp == null) {
                    Logger.log("w", "Playtime", "collectUsageIndividual: no current active package; screen might be off.", null)
                } else {
                    // The new sample starts as a zero-length interval (start == stop);
                    // computeUsageToSend stretches the previous entry up to its start.
                    val currentActive = UsageEntry(currentApp, usageTS, usageTS)
                    val lastActive = getLastUsage(context)
                    currentActive.partnerApp = isPartnerApp(context, currentApp)

                    if (currentActive.partnerApp) {
                        Logger.log("d", "Playtime", "Active partner app $currentApp", null)
                    }

                    // The stored last entry is passed as the first argument and the fresh sample
                    // as the second, matching the parameter order of computeUsageToSend.
                    val collection = computeUsageToSend(context, lastActive, currentActive)
                    if (collection != null) {
                        Logger.log("d", "Playtime", "IndividualAppTracker: Sending usage for $currentApp", null)
                        sendUsage(context, collection)
                    }

                    val isPermissionRevoked = !DateParser.isUsagePermissionGranted(context)
                    // Stored under "p" as true when the permission is no longer granted.
                    config["p"] = isPermissionRevoked
                }
            }
        } catch (e: Exception) {
            // Any other exception is reported and swallowed, so the caller keeps running.
            val error = ErrorReport("usage-collection")
            error.message = "Unhandled Exception in Individual App Tracker"
            error.cause = e
            error.send()
            Logger.log("w", "Playtime", "Unhandled Exception in Usage Collection", e)
        } finally {
            // Runs on both success and failure paths, so the semaphore is released once it has
            // expired.
            sem?.releaseIfExpired(config)
        }
    }

    companion object {
        /**
         * Returns the unsent logs of the previous app when they should be sent, otherwise null.
         * The previous entry's stop is set to the new entry's start before it is saved. A null
         * previous entry throws an NPE, which is reported and rethrown.
         */
        fun computeUsageToSend(context: Context, currentActiveApp: UsageEntry?, lastActiveApp: UsageEntry): TreeSet<UsageEntry>? {
            var partnerForLastUsage: AppUsage? = null
            try {
                val currentApp = currentActiveApp!!.packageName
                val otherApp = lastActiveApp.packageName
                if (currentApp == null && otherApp == null) {
                    return null
                }
                val repository = RepositoryProvider.getRepository(context)
                currentActiveApp.stop = lastActiveApp.start
                repository.saveRewardLevels(listOf(currentActiveApp))
                Logger.log("d", "Playtime", "Cached last active app $currentActiveApp", null)
                // When the package changed, the new entry is saved as a separate row; for the same
                // package only the extended entry is saved.
                if (currentApp == null || currentApp != otherApp) {
                    repository.saveRewardLevels(listOf(lastActiveApp))
                    Logger.log("d", "Playtime", "Cached current active app $lastActiveApp", null)
                }
                Logger.log("d", "Playtime", "Compare $currentApp - $otherApp", null)
                if (currentApp == null || !currentActiveApp.partnerApp) {
                    return null
                }
                Logger.log("d", "Playtime", "Checking for rewards", null)
                partnerForLastUsage = RepositoryProvider.getRepository(context).getPartnerApp(currentApp)
                if (partnerForLastUsage == null) {
                    Logger.log("Playtime", "Partner App with Usage Missing from Device DB!")
                    return null
                }
                val unsentActivityLogs = RepositoryProvider.getRepository(context).getUnsentActivityLogs(currentApp)
                val lastRewardTimeStamp = partnerForLastUsage.lastRewardTime
                Logger.log("d", "Playtime", "Last reward time was $lastRewardTimeStamp", null)
                var totalUsage: Long = 0
                for (entry in unsentActivityLogs) {
                    val usageStartTimeStamp = entry.start
                    val usageStopTimeStamp = entry.stop

                    // Only time after the last reward counts. For example, with lastReward=1000,
                    // start=500 and stop=4000, the usage is 4000-1000=3000 ms.
                    if (usageStopTimeStamp > usageStartTimeStamp && usageStopTimeStamp > lastRewardTimeStamp) {
                        totalUsage += usageStopTimeStamp - Math.max(usageStartTimeStamp, lastRewardTimeStamp)
                    }
                }
                val collectedSeconds = partnerForLastUsage.collectedUsage
                val actualUsage = totalUsage
                val previousLevelTimeStamp = collectedSeconds
                val newLevelTimeStamp = collectedSeconds + actualUsage

                Logger.log("d", "Playtime", "Usage: $actualUsage, collected usage $previousLevelTimeStamp", null)
                val previousLevel = RepositoryProvider.getRepository(context)
                    .getRewardLevelForSeconds(currentApp, previousLevelTimeStamp / 1000L)
                val newLevel = RepositoryProvider.getRepository(context)
                    .getRewardLevelForSeconds(currentApp, newLevelTimeStamp / 1000L)
                val config = ServiceLocator.getConfigStore()
                val compareTimeStamp = config.get<Long>("config_UsageCollectionSendInterval", Long::class.javaObjectType, 300000L) as Long

                // Sending is triggered when new usage reaches the send interval (300000 ms = 5
                // minutes by default) or when the reward level rises.
                var compareApp = actualUsage >= compareTimeStamp
                if (!compareApp) {
                    if (previousLevel == null && newLevel == null) {
                        return null
                    } else {
                        val newLevelNumber = newLevel?.level ?: 0
                        val previousLevelNumber = previousLevel?.level ?: 0
                        compareApp = newLevelNumber > previousLevelNumber
                    }
                }
                if (!compareApp && config.get<Boolean>("config_RepeatMaxLevel", Boolean::class.javaObjectType, false) as Boolean) {
                    val maxLevel = RepositoryProvider.getRepository(context)
                        .getTopRewardLevel(currentApp)
                    // With repeat enabled, usage at the top level triggers a send once it reaches
                    // that level's threshold, compared here against the millisecond usage.
                    compareApp = maxLevel != null && maxLevel == newLevel && actualUsage >= maxLevel.thresholdSeconds
                }
                if (compareApp) {
                    Logger.log("d", "Playtime", "Should send usage now", null)
                    return unsentActivityLogs
                }
                return null
            } catch (e: NullPointerException) {
                val ex = JSONObject()
                val errorTxt = "null"
                try {
                    ex.put("LastActiveApp", if (currentActiveApp == null) "null" else currentActiveApp.toString())
                    ex.put("CurrentActiveApp", lastActiveApp.toString())
                    ex.put("LastActivePartnerApp", if (partnerForLastUsage == null) errorTxt else partnerForLastUsage.toString())
                } catch (e1: JSONException) {
                }
                val error = ErrorReport("usage-collection")
                error.message = "NPE in compareAppActivityLogEntries"
                error.cause = e
                error.values.put("LastActiveApp", if (currentActiveApp == null) "null" else currentActiveApp.toString())
                error.values.put("CurrentActiveApp", lastActiveApp.toString())
                error.values.put("LastActivePartnerApp", if (partnerForLastUsage == null) errorTxt else partnerForLastUsage.toString())
                error.send()

                // Rethrown after reporting, so collectUsage's generic handler logs it too.
                throw e
            }
        }
    }
}
