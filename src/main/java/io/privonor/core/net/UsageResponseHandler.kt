/*
 * Applies a usage response from the backend to locally stored partner apps: it updates each app's
 * recorded usage, works out reward level changes and schedules reward toasts. handleJsonObject
 * moves the work to the IO executor, where handleUsageResponse walks the AppUsages object, looks
 * each package up in the partner app repository, compares the level for the stored usage with the
 * level for the reported usage, and collects the updated apps for one batch update. Unknown
 * packages, and apps whose reported usage maps to no level while the stored usage did, are
 * reported through EventBuilder and skipped. Stale repository entries are deleted at the end of
 * every run.
 */
package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.internal.DateParser
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * the callback that will be triggered when the Usage API responds
 */
class UsageResponseHandler(val context: Context, s: String) :
    BackendResponseHandler() {

    /**
     * Callable without a handler instance; any Exception raised during processing is caught and
     * reported inside, not rethrown.
     */
    companion object {
        fun handleUsageResponse(context: Context, response: JSONObject) {
            try {
                Logger.log(
                    "d",
                    "Playtime",
                    "handleUsageResponse $response",
                    null
                )
                // optJSONObject gives null when the key is absent or not an object, so a response
                // without AppUsages ends the call at the check below, after which finally still
                // deletes stale entries.
                val appUsages = response.optJSONObject("AppUsages")
                // The optional notification is parsed once and shared by every package's event
                // request.
                val notificationPayload = response.optJSONObject("Notification")
                val notification =
                    if (notificationPayload != null) AppMessage(
                        notificationPayload,
                    ) else null
                if (appUsages == null) {
                    return
                }
                // Sized from the number of packages, but only apps processed to the end are added.
                val partnerApps: MutableList<PartnerApp> =
                    ArrayList(appUsages.length())
                val partnerAppRepository =
                    RepositoryProvider.getRepository(context)
                val packageNames: Iterator<String> = appUsages.keys()
                while (packageNames.hasNext()) {
                    val packageName: String = packageNames.next()
                    // Usage is treated as milliseconds by the conversions below; optLong yields 0
                    // when the value is missing or not numeric.
                    val usage: Long = appUsages.optLong(packageName)
                    val partnerApp: PartnerApp? =
                        partnerAppRepository.getPartnerApp(packageName)
                    // A package the repository doesn't know is reported as a usage-collection
                    // event with its name and usage, then skipped, so nothing is stored for it.
                    if (partnerApp == null) {
                        val logBuilder: EventBuilder = EventBuilder.builder(
                            "usage-collection",
                        ).message(
                            "Could not find partner app after sending usage ${
                                UsageCollector.getPackageNames(
                                    context,
                                )
                            }",
                        ).event(
                            "PartnerAppPackageName",
                            packageName,
                        ).event("Usage", usage)
                        logBuilder.send()
                        continue
                    }
                    Logger.log(
                        "i",
                        "Playtime",
                        "One USAGE collection submitted for - $packageName",
                        null
                    )
                    // Levels are looked up by whole seconds, so usage is divided by 1000 with
                    // truncation, e.g. 1,999 ms counts as 1 second.
                    val oldUsage: Long = partnerApp.usage
                    val previousLevel: RewardLevel? =
                        partnerAppRepository.getRewardLevelForSeconds(
                            packageName,
                            oldUsage / 1000
                        )
                    val increasedUsageBy: Long
                    val nextLevel: RewardLevel? =
                        partnerAppRepository.getRewardLevelForSeconds(
                            packageName,
                            usage / 1000
                        )
                    val settingsStore =
                        ServiceLocator.settingsStore.value
                    // Non-zero only when config_RepeatMaxLevel is on and the reported usage lands
                    // on the top level. The gained seconds, minus the gap between the cumulative
                    // seconds up to the previous level and up to the top level, are divided into
                    // whole repeats of the top level's seconds and multiplied by its value.
                    increasedUsageBy =
                        if (nextLevel != null && settingsStore.get(
                                "config_RepeatMaxLevel",
                                Boolean::class.java,
                                false,
                            ) as Boolean &&
                            nextLevel ==
                            partnerAppRepository.getTopRewardLevel(packageName)
                        ) {
                            // With no previous level, level 0 is used as the starting point.
                            val usedSecondsForMaxLevel: Long =
                                partnerAppRepository.getRewardSecondsUpToLevel(
                                    packageName,
                                    previousLevel?.level ?: 0,
                                )
                            val requiredSecondsForMaxLevel: Long =
                                partnerAppRepository.getRewardSecondsUpToLevel(
                                    packageName,
                                    nextLevel.level,
                                )
                            // Example: usage going from 3,600 s to 6,000 s, cumulative 3,000 s for
                            // the previous level and 4,000 s for the top, top level seconds 600
                            // and value 50: 6000 - 3600 - 1000 = 1400, 1400 / 600 = 2, 2 * 50 =
                            // 100.
                            val increasedUsageBySeconds = (
                                usage / 1000 -
                                    oldUsage / 1000 -
                                    (
                                        requiredSecondsForMaxLevel -
                                            usedSecondsForMaxLevel
                                        )
                                )
                            // Integer division drops a partial repeat before multiplying; a result
                            // of zero or below triggers no repeat toast.
                            increasedUsageBySeconds / nextLevel.seconds * nextLevel.value
                        } else {
                            0
                        }
                    // The stored usage maps to a level but the reported usage maps to none; the
                    // app is reported and skipped without saving the reported usage.
                    if (nextLevel == null && previousLevel != null) {
                        // frontend has more usage than backend
                        val logBuilder: EventBuilder = EventBuilder.builder(
                            "usage-collection"
                        ).message("Frontend has more usage than backend")
                            .event("BackendUsage", usage)
                            .event("FrontendUsage", oldUsage)
                            .event(
                                "CurrentRewardLevel",
                                previousLevel.level
                            )
                            .event("UsageAppPackageName", packageName)
                        logBuilder.send()
                        continue
                    }
                    // A missing level counts as level 0 with 0 seconds. Past the check above, a
                    // null nextLevel implies a null previousLevel, so both level numbers are 0 in
                    // that case.
                    val oldLevelNumber: Int =
                        if (previousLevel == null) 0 else previousLevel.level
                    val toastedLevelNumber: Int =
                        if (nextLevel == null) 0 else nextLevel.level
                    val toastedSecondsToNextLevel: Long =
                        if (nextLevel == null) 0 else nextLevel.seconds
                    // All three settings come from the same store with defaults: toasts shown,
                    // non-cash currency, and the label rewards.
                    val suppressRewardToast: Boolean =
                        settingsStore.get(
                            "config_SuppressRewardToast",
                            Boolean::class.java,
                            false,
                        ) as Boolean
                    val isCashCurrency: Boolean =
                        settingsStore.get(
                            "config_IsCashCurrency",
                            Boolean::class.java,
                            false,
                        ) as Boolean
                    val currency: String = settingsStore.get(
                        "config_Currency",
                        String::class.java,
                        "rewards",
                    ) as String
                    // One EventRequest per package carries the tag, currency label and package
                    // name into the notification calls below.
                    val eventRequest = EventRequest(CampaignType.TIME_BASED)
                    eventRequest.tag = partnerApp.tag
                    eventRequest.firstId = currency
                    eventRequest.label = partnerApp.packageName

                    if (notification != null) {
                        // With a notification present, secondId starts as 0 and the message is
                        // posted right away; a toast below later sets secondId on the same request
                        // to the earned amount.
                        eventRequest.secondId = "0"
                        eventRequest.extra = notification.message
                        UsageCollector.postNotificationUpdate(
                            notification,
                            eventRequest,
                            context,
                        )
                    }

                    // CODE TO START A TOAST TELLING THE USER HOW MANY PUPS THEY JUST EARNED
                    if (!suppressRewardToast &&
                        toastedLevelNumber > oldLevelNumber
                    ) {
                        // On a level-up the shown amount is getRewardSecondsBetweenLevels for the
                        // two level numbers; nextLevel is non-null here because toastedLevelNumber
                        // can only exceed oldLevelNumber when nextLevel exists.
                        val currentPupsDelta: Long =
                            partnerAppRepository.getRewardSecondsBetweenLevels(
                                packageName,
                                oldLevelNumber,
                                toastedLevelNumber,
                            )
                        if (currentPupsDelta > 0) {
                            val formattedText: String
                            if (isCashCurrency) {
                                // For cash the amount is taken as hundredths: the locale's
                                // currency format with its symbol blanked turns 250 into 2.50 in a
                                // US English locale, while other currencies show the plain
                                // integer, e.g. 250.
                                val format: NumberFormat =
                                    NumberFormat.getCurrencyInstance(
                                        DateParser.getLocale(context),
                                    )
                                val currencyFormat = format as DecimalFormat
                                val symbols: DecimalFormatSymbols =
                                    currencyFormat.decimalFormatSymbols
                                symbols.currencySymbol = ""
                                currencyFormat.decimalFormatSymbols = symbols
                                formattedText =
                                    currencyFormat.format(
                                        currentPupsDelta.toDouble() / 100,
                                    )
                            } else {
                                formattedText = currentPupsDelta.toString()
                            }
                            eventRequest.secondId = formattedText
                            // The toast is scheduled with the new level's seconds and package
                            // name, together with the notification, which may be null.
                            UsageCollector.scheduleNotificationUpdate(
                                notification,
                                eventRequest,
                                context,
                                toastedSecondsToNextLevel,
                                nextLevel!!.packageName,
                            )
                        }
                    }

                    // CODE TO START A TOAST TELLING THE USER HOW MANY PUPS THEY JUST EARNED
                    // AFTER THE MAX LEVEL WAS REPEATED
                    if (!suppressRewardToast &&
                        oldLevelNumber == toastedLevelNumber &&
                        increasedUsageBy > 0
                    ) {
                        // This branch and the level-up branch never both run, as one needs a
                        // higher level and this one an equal level; a positive increasedUsageBy
                        // only comes from the branch where nextLevel is non-null, so the !! below
                        // holds.
                        val formattedText: String
                        if (isCashCurrency) {
                            val format: NumberFormat =
                                NumberFormat.getCurrencyInstance(
                                    DateParser.getLocale(context),
                                )
                            val currencyFormat = format as DecimalFormat
                            val symbols: DecimalFormatSymbols =
                                currencyFormat.decimalFormatSymbols
                            symbols.currencySymbol = ""
                            currencyFormat.decimalFormatSymbols = symbols
                            formattedText =
                                currencyFormat.format(
                                    increasedUsageBy.toDouble() / 100,
                                )
                        } else {
                            formattedText = increasedUsageBy.toString()
                        }
                        eventRequest.secondId = formattedText
                        UsageCollector.scheduleNotificationUpdate(
                            notification,
                            eventRequest,
                            context,
                            toastedSecondsToNextLevel,
                            nextLevel!!.packageName,
                        )
                    }

                    // CHECK IF WE SHOULD UPDATE LastRewardTime
                    partnerApp.usage = usage
                    // Usage is always replaced with the reported value for a processed app, but
                    // lastRewardTime moves only on a level increase.
                    if (oldLevelNumber < toastedLevelNumber) {
                        val time = System.currentTimeMillis()
                        partnerApp.lastRewardTime = time
                    }
                    Logger.log(
                        "d",
                        "Playtime",
                        "Set last reward time of " +
                            partnerApp.packageName +
                            " to " +
                            partnerApp.lastRewardTime +
                            " and usage to " +
                            partnerApp.usage,
                        null,
                    )
                    val engageCheckStarted: AtomicBoolean =
                        EngageNotifications.engageCheckStarted
                    if (partnerApp.sending) {
                        // cancel the notification only if the unsent activity logs add up to some session time
                        var totalServerSessionTime: Long = 0
                        // Each unsent log adds stop minus start; an empty list leaves the total at
                        // 0, so the notification is not cancelled.
                        for (activityLog: UsageEntry in
                            RepositoryProvider.getRepository(context).getUnsentActivityLogs(
                                partnerApp.packageName,
                            )) {
                            totalServerSessionTime +=
                                activityLog.stop - activityLog.start
                        }
                        if (totalServerSessionTime > 0) {
                            EngageNotifications.cancelNotification(
                                context,
                                partnerApp.packageName,
                            )
                        }
                    } else {
                        // if the partner app has not been sending yet, cancel notification
                        // for every usage event received from the backend
                        EngageNotifications.cancelNotification(
                            context,
                            partnerApp.packageName,
                        )
                    }
                    // Only apps reaching this point are saved; skipped packages keep their stored
                    // state.
                    partnerApps.add(partnerApp)
                }
                // Every processed app is written in one call after the loop, so an exception
                // mid-loop skips the write for the whole batch.
                partnerAppRepository.updatePartnerApps(partnerApps)
                val currentTimeMillis = System.currentTimeMillis()
                val settingsStore =
                    ServiceLocator.settingsStore.value
                // The current time is stored under bg only after a run completes without an
                // exception.
                settingsStore.set("bg", currentTimeMillis)
            } catch (e: Exception) {
                // Any exception in processing is logged and reported along with the full response,
                // and the method returns normally.
                Logger.log("w", "Pokemon", null, e)
                EventBuilder.builder(
                    "usage-collection",
                ).message("Exception while processing usage response")
                    .event("Response", response.toString())
                    .throwable(e)
                    .send()
            } finally {
                // Runs on every exit: the normal end, the early return for a missing AppUsages,
                // and after a caught exception.
                RepositoryProvider.getRepository(context).deleteStaleEntries()
            }
        }
    }

    @Throws(Exception::class)
    override fun handleError(e: HttpStatusException) {
        super.handleError(e)
    }

    @Throws(Exception::class)
    override fun handleJsonObject(jsonObject: JSONObject) {
        // Processing is moved to the IO executor, so this returns before the response is applied,
        // and exceptions there are handled by the companion's catch, not by the caller.
        ExecutorHolder.runOnIo {
            handleUsageResponse(
                context,
                jsonObject,
            )
        }
    }
}
