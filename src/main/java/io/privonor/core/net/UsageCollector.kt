package io.privonor.core.net

import android.content.Context
import io.privonor.protection.PrivonorProtectionLibrary
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.R
import io.privonor.sdk.internal.DateParser
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.TreeMap
import java.util.TreeSet
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Static helpers for collecting app usage, filtering it to offerwall partner apps and uploading it
 * along with notification updates.
 */
abstract class UsageCollector {
    companion object {
        /**
         * Method to get partner packageNames from local database as single String
         *
         * @param applicationContext current application context
         * @return set of all partner packageNames as single String separated by empty space
         */
        @JvmStatic
        fun getPackageNames(applicationContext: Context): String =
            buildString {
                // Every partner package name is followed by one space, so a non-empty result
                // always ends with a trailing space and an empty database gives "".
                RepositoryProvider.getRepository(applicationContext)
                    .getAllPartnerApps()
                    .forEach { (key, _) ->
                        append(key)
                        append(" ")
                    }
            }

        /**
         * Method to fetch last stored [UsageEntry] from the AppActivityLog table
         *
         * @param applicationContext current application context
         * @return [UsageEntry] if exist in DB AppActivityLog, otherwise a new [UsageEntry]
         */
        @JvmStatic
        fun getLastUsage(applicationContext: Context): UsageEntry {
            // When preference "p" is true the database is not read and an empty entry with zero
            // times is returned.
            if (ServiceLocator.configStore.value.get(
                    "p",
                    Boolean::class.javaObjectType,
                    false,
                )
            ) {
                return UsageEntry(null, 0L, 0L)
            }
            val repository = RepositoryProvider.getRepository(applicationContext)
            return try {
                repository
                    .database
                    .value
                    .readableDatabase
                    .query("AppActivityLog", null, null, null, null, null, "start DESC LIMIT 1")
                    .use {
                        val entries = PartnerAppRepository.parseActivityLogs(it)
                        if (entries.isEmpty()) {
                            UsageEntry(null, 0L, 0L)
                        } else {
                            // The query is ordered by start descending with LIMIT 1, so at most
                            // one row comes back and last() is that newest entry.
                            entries.last()
                        }
                    }
            } catch (e: Exception) {
                // Any database failure is logged and turned into the same empty entry as an empty
                // table, so callers cannot tell the two apart.
                Logger.log("w", "SQLiteRepository", null, e)
                UsageEntry(null, 0L, 0L)
            }
        }

        /**
         * Checks whether an installed partner app without post install reward coins
         * is stored for the given package name.
         */
        @JvmStatic
        fun isPartnerApp(context: Context, packageName: String?): Boolean {
            val repository = RepositoryProvider.getRepository(context)

            // Only an installed partner app with zero post-install reward coins counts; a null
            // package name or a failed query yields false.
            val partnerApp =
                if (packageName == null) {
                    null
                } else {
                    try {
                        repository
                            .database
                            .value
                            .readableDatabase
                            .query(
                                "PartnerApp",
                                null,
                                "package_name = ? AND installed = 1 AND post_install_reward_coins = 0",
                                arrayOf(packageName),
                                null,
                                null,
                                null,
                            )
                            .use { PartnerAppRepository.parsePartnerApps(it).values.firstOrNull() }
                    } catch (e: Exception) {
                        Logger.log("w", "SQLiteRepository", null, e)
                        null
                    }
                }

            return partnerApp != null
        }

        /**
         * Filters and transforms a collection of [UsageEntry]s.
         *
         * Filters the collection to remove UsageEntries:
         * 1. with invalid intervals or
         * 2. that are not associated with offerwall partner apps or
         * 3. that were already uploaded before.
         *
         * Transforms the remaining UsageEntries:
         * 1. Marks usage entry to be sent.
         * 2. Merges an entry into the previous kept entry of the same package when it stops
         *    in the same second the previous one starts.
         *
         * @param entries a collection of [UsageEntry]s that the user filters and transforms
         * @param applicationContext current application context
         */
        @JvmStatic
        fun filterUsage(applicationContext: Context, entries: TreeSet<UsageEntry>) {
            // The iterator is used so entries can be removed from the set while walking it in its
            // sort order.
            val iterator = entries.iterator()
            // Entries whose start or stop is at or before this last-uploaded time (default 0) are
            // dropped as already sent.
            val lastUploaded = ServiceLocator.configStore.value.getLong("bg", 0)
            var prev: UsageEntry? = null
            while (iterator.hasNext()) {
                val curr = iterator.next()
                val pNName = curr.packageName
                if (!curr.isValidInterval || !isPartnerApp(applicationContext, pNName)) {
                    iterator.remove()
                    continue
                }
                // This null branch cannot be reached here, because isPartnerApp returns false for
                // a null name and the entry was already removed.
                val isOfferwallApp = if (pNName == null) {
                    Logger.log(
                        "w",
                        "q",
                        "Context or package name is null in Util.isPLaytimeApp",
                        Exception("Package Name null OR context is null"),
                    )
                    true
                } else {
                    val partnerApp = RepositoryProvider.getRepository(applicationContext).getPartnerApp(pNName)
                    if (partnerApp == null) {
                        Logger.log(
                            "w",
                            "q",
                            "Partner App were Null, can't detect the campaign type for usage collection. Package name: $pNName",
                            PlaytimeException.Errors.PARTNER_APP_IS_NULL.throwable,
                        )
                        false
                    } else {
                        "offerwall" == partnerApp.campaignType
                    }
                }
                if (isOfferwallApp) {
                    // One endpoint at or before lastUploaded is enough to drop the entry, so an
                    // interval straddling the boundary is discarded rather than trimmed.
                    if (curr.start <= lastUploaded || curr.stop <= lastUploaded) {
                        iterator.remove()
                        continue
                    }
                    curr.isSending = true

                    if (prev != null) {
                        val prevPackName = prev.packageName
                        val currPackName = curr.packageName

                        // Merging compares whole seconds, for example a stop of 5999 ms and a
                        // start of 5000 ms both give 5. The current entry is removed and its
                        // start is copied onto the earlier-kept entry.
                        if (prevPackName == currPackName && curr.stop / 1000 == prev.start / 1000) {
                            prev.start = curr.start
                            iterator.remove()
                            continue
                        }
                    }
                    // prev is only advanced for kept entries, so merging always compares against
                    // the last kept entry.
                    prev = curr
                } else {
                    iterator.remove()
                }
            }
        }

        /**
         * Method used to store UsageEntries in DB and filter
         * the entries already sent to send out a new request
         * of usage apps
         *
         * @param context current application context
         * @param usageEntries queue of usage entries collected from last interval
         */
        @JvmStatic
        fun sendUsage(context: Context, usageEntries: TreeSet<UsageEntry>) {
            // When preference "w" is true nothing is collected or sent.
            if (ServiceLocator.configStore.value.getBoolean("w", false)) return

            // All entries of this run share one sync id and start time; the response handler gets
            // the same id to match the upload.
            val lastSync = UUID.randomUUID().toString()
            val syncStartAt = System.currentTimeMillis()

            try {
                RepositoryProvider.getRepository(context).getUnsentUsageEntries()

                usageEntries.forEach {
                    it.note = lastSync
                    it.lastSync = syncStartAt
                }

                // Errors while tagging or filtering are reported but do not stop the upload, so
                // unfiltered entries may still be sent.
                filterUsage(context, usageEntries)
            } catch (e: Exception) {
                val message = "Could not get/store unsent usage entries in DB (Not Aborting)"
                Logger.log("w", "Playtime", message, e)
                reportUsageError(e, message)
            }

            if (usageEntries.isEmpty()) return
            // Send usage
            val storage = ServiceLocator.getBackendClient()
            val usageResponseHandler = UsageResponseHandler(context, lastSync)
            try {
                storage.checkContext(context)
            } catch (e: ContextNullException) {
                usageResponseHandler.handleError(HttpStatusException(e))
                return
            }

            // This check can never fire, because the empty case already returned at the earlier
            // check.
            if (usageEntries.isEmpty()) {
                usageResponseHandler.handleError(HttpStatusException("Usage argument is empty", 821))
                return
            }

            // Map the partner app package names to their long running info
            val partnerApps = RepositoryProvider.getRepository(context)
                .getAllPartnerApps()

            val longRunningApps = mutableMapOf<String?, Any?>()
            partnerApps.values.forEach {
                longRunningApps[it.packageName] = it.longRunningInfo
            }

            val requestBody: JSONObject = try {
                val dataAtInput: MutableList<UsageRequestItem> = ArrayList()
                for (entry in usageEntries) {
                    // Zero-length intervals are reported and skipped rather than sent.
                    if (entry.start == entry.stop) {
                        ErrorReport("usage-collection").apply {
                            message = "Found app usage with start == stop"
                            addData("UsageStart", entry.start)
                            addData("UsageStop", entry.stop)
                            addData("UsagePackage", entry.packageName)
                            addData("UsageIsPartnerApp", entry.isSending)
                            addData("AllUsage", usageEntries.toString())
                        }.send()
                        continue
                    }
                    var longRunning = false
                    // An app counts as long running only when its longRunningInfo is not null or
                    // empty.
                    if (longRunningApps.containsKey(entry.packageName)) {
                        longRunning = !DateParser.isNullOrEmpty(longRunningApps[entry.packageName])
                    }
                    val usageRequestItem = UsageRequestItem(
                        entry.packageName,
                        DateParser.formatDate(entry.start),
                        DateParser.formatDate(entry.stop),
                        longRunning,
                    )
                    dataAtInput.add(usageRequestItem)
                }

                // If every entry was skipped, only a report is sent and no request is made.
                if (dataAtInput.isEmpty()) {
                    val errorMessage = "aborted (empty) usage request."
                    ErrorReport("usage-collection").apply {
                        message = errorMessage
                    }.send()
                    return
                }

                /**
                 * Create JsonBody as follow
                 * {
                 *   "Platform": "android",
                 *   "UserAppUsages": [
                 *     {
                 *       "AppID": "string",
                 *       "StartAt": "string",
                 *       "StopAt": "string",
                 *       "CampaignApp": true
                 *     }
                 *   ]
                 * }
                 */
                JSONObject().apply {
                    put("Platform", "android")
                    val array = JSONArray()
                    for (entry in dataAtInput) {
                        val usageEntry = JSONObject().apply {
                            put("AppID", entry.appId)
                            put("StartAt", entry.startAt)
                            put(
                                "StopAt",
                                entry.stopAt,
                            )
                            put("CampaignApp", entry.campaignApp)
                        }
                        array.put(usageEntry)
                    }
                    put("UserAppUsages", array)
                }
            } catch (e: JSONException) {
                // A JSON failure is rethrown as error 813, unlike the other failures here, which
                // are logged or handled.
                throw BackendException(813, "Failed to build request body", e)
            }

            val uri = BackendClient.baseUrl + String.format(
                "v1/user/%s/device/%s/sdk/%s/usage",
                storage.config.get("f", String::class.java, null),
                storage.deviceId,
                storage.sdkId,
            )
            ServiceLocator.eventDispatcher.value.dispatchEvent(
                context,
                Event("send_usage", EventOrigin.SYSTEM),
                null,
            )

            val request = HttpRequest(
                uri,
                "POST",
                storage.buildHeaders(context, null),
                null,
            )
            request.body = requestBody.toString()
            // When the config enables it, the request goes through verification with a hash;
            // otherwise it is sent directly.
            val canUseAuthToken = storage.config.get("config_SendPlayIntegrityToken", Boolean::class.javaObjectType, false)
            if (canUseAuthToken) {
                val sender = VerificationCallback(storage, usageResponseHandler)
                // The request hash covers method, path, sorted parameters, Privonor headers and body
                val hashInput = StringBuilder()
                hashInput.append(request.method)
                hashInput.append("\n")
                hashInput.append(request.url.replaceFirst(BackendClient.baseUrl, ""))
                hashInput.append("\n")
                // Parameters and headers are sorted case-insensitively so the hash input has a
                // fixed order however the maps iterate.
                val sortedParameters = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
                sortedParameters.putAll(request.params)
                for ((key, value) in sortedParameters) {
                    hashInput.append(key)
                    hashInput.append("=")
                    hashInput.append(value)
                    hashInput.append("\n")
                }
                val sortedHeaders = TreeMap<String, String?>(String.CASE_INSENSITIVE_ORDER)
                sortedHeaders.putAll(request.headers)
                for ((key, value) in sortedHeaders) {
                    // Only non-null headers starting with "Privonor-" are hashed, and both key and
                    // value are lowercased.
                    if (key.startsWith("Privonor-") && value != null) {
                        hashInput.append(key.lowercase(Locale.ROOT))
                        hashInput.append(": ")
                        hashInput.append(value.lowercase(Locale.ROOT))
                        hashInput.append("\n")
                    }
                }
                // An empty line separates the headers from the body.
                hashInput.append("\n").append(request.body)
                var requestHash = ""
                try {
                    requestHash = HashUtils.toHex(HashUtils.digest(hashInput.toString()))
                } catch (e: NoSuchAlgorithmException) {
                    // If the digest algorithm is missing, verification continues with an empty
                    // hash.
                    Logger.log("i", "PrivonorBackend", "getRequestHash " + e.message, null)
                }
                PrivonorProtectionLibrary.requestVerification(
                    context,
                    requestHash,
                    TokenVerificationCallback(request, sender),
                )
            } else {
                storage.sendRequest(request, true, usageResponseHandler)
            }
        }

        /**
         * Method to decide if usage collection can be continued or not
         * by checking [PrivonorSemaphore] satisfies conditions
         */
        @JvmStatic
        fun isUsageSemaphoreValid(acquire: PrivonorSemaphore?): Boolean {
            val preferences = ServiceLocator.configStore.value
            // This read result is unused; the next line adds the current time under "bh".
            preferences.get("bh", Long::class.javaObjectType, 0L)
            preferences.put("bh", System.currentTimeMillis())
            Logger.log("d", "Playtime", "App Tracker Semaphore Status: $acquire", null)

            if (acquire == null) {
                reportUsageError(null, "Could not acquire Usage Sem")
            }

            // Usage collection may continue only with a semaphore that exists and has not yet
            // expired.
            return (acquire != null && (System.currentTimeMillis() < acquire.expiryTime))
        }

        /**
         * Shows the notification again on the UI thread when the message
         * belongs to the app of the request
         *
         * @param appMessage message received for an app
         * @param lastSelectedRequest notification request to show
         * @param applicationContext current application context
         */
        @JvmStatic
        fun postNotificationUpdate(
            appMessage: AppMessage?,
            lastSelectedRequest: EventRequest,
            applicationContext: Context,
        ) {
            ExecutorHolder.executorScope.value.ui {
                if (appMessage != null && appMessage.appId != null && appMessage.appId == lastSelectedRequest.label) {
                    RewardNotificationBuilder.showRewardNotification(
                        applicationContext,
                        lastSelectedRequest,
                    )
                }
            }
        }

        /**
         * Method to scheduleNotificationUpdate sent item in UI thread
         *
         * Show updated Notification on status bar
         *
         * @param appMessage message received for an app
         * @param lastSelectedRequest notification request to update
         * @param applicationContext current application context
         * @param newUsage time spent by user inside partner app
         * @param packageName value shown when notifications cannot be used
         */
        @JvmStatic
        fun scheduleNotificationUpdate(
            appMessage: AppMessage?,
            lastSelectedRequest: EventRequest,
            applicationContext: Context,
            newUsage: Long,
            packageName: String?,
        ) {
            ExecutorHolder.executorScope.value.ui {
                updateNotification(
                    appMessage,
                    lastSelectedRequest,
                    applicationContext,
                    newUsage,
                    packageName,
                )
            }
        }

        @JvmStatic
        fun updateNotification(
            appMessage: AppMessage?,
            lastSelectedRequest: EventRequest,
            applicationContext: Context,
            newUsage: Long,
            packageName: String?,
        ) {
            // A message for the selected app replaces the notification text. Otherwise a
            // time-based text is built, or a toast is shown when notifications are disabled.
            if (appMessage != null && appMessage.appId != null && appMessage.appId == lastSelectedRequest.label) {
                lastSelectedRequest.extra = appMessage.message
                RewardNotificationBuilder.showRewardNotification(
                    applicationContext,
                    lastSelectedRequest,
                )
            } else {
                if (DateParser.areNotificationsEnabled(applicationContext)) {
                    // newUsage is divided by 60 and shown as minutes, with a floor of 1, for
                    // example 150 gives 2 and 30 gives 1.
                    val timeUsedInMinutes = newUsage / 60
                    val minutes = if (timeUsedInMinutes > 0) timeUsedInMinutes.toInt() else 1

                    // At 60 minutes or more, or with no usage, the general text is used instead of
                    // the timed one.
                    lastSelectedRequest.extra = if (newUsage > 0 && minutes < 60) {
                        if (newUsage > 0) {
                            applicationContext.resources.getQuantityString(
                                R.plurals.fg_notification_2_text_with_time,
                                minutes,
                                lastSelectedRequest.label,
                                minutes,
                            )
                        } else {
                            ""
                        }
                    } else {
                        applicationContext.resources
                            .getString(
                                R.string.fg_notification_2_text_more_general,
                                lastSelectedRequest.label,
                            )
                    }

                    RewardNotificationBuilder.showRewardNotification(
                        applicationContext,
                        lastSelectedRequest,
                    )
                } else {
                    // For the toast, appName is overwritten with the package name.
                    lastSelectedRequest.label = packageName.orEmpty()
                    RewardToaster.showRewardToast(applicationContext, lastSelectedRequest)
                }
            }
        }

        /**
         * Sends a usage-collection error report when verbose usage logging is enabled
         *
         * @param message  message from usage collection error handling
         * @param t        Exception in usage collection error handling
         */
        @JvmStatic
        fun reportUsageError(t: Exception?, message: String) {
            try {
                // Reports are sent only when VerboseUsageLogging is exactly "yes"; failures while
                // sending are only logged.
                if ("yes" != ServiceLocator.configStore.value.get("VerboseUsageLogging", String::class.java, null)) {
                    return
                }
                ErrorReport("usage-collection").apply {
                    this.message = message
                    if (t != null) {
                        this.throwable = t
                    }
                }.send()
            } catch (ex: Exception) {
                Logger.log("w", "Playtime", "sendReport: Failed to send usage error report", ex)
            }
        }
    }
}
