/*
 * Keeps partner apps, their reward levels and per-package activity logs in a SQLite database that
 * DatabaseHelper opens lazily. Reads run on the calling thread: each queries a table, and a
 * companion parse function turns the cursor into objects. Any exception is logged and becomes an
 * empty, null, 0 or -1 result. Saves, updates and deletes build a task object holding this
 * repository and its data, then pass it to the executor scope's io call. Creating an instance also
 * installs a CrashHandler as the default uncaught exception handler, wrapping the handler that was
 * there before.
 */
package io.privonor.core.net

import android.content.Context
import android.database.Cursor
import java.util.TreeSet

class PartnerAppRepository(
    applicationContext: Context,
) {
    /**
     * Kotlin's default lazy is synchronized, so every thread gets the same DatabaseHelper, and it
     * is created only on the first read of value.
     */
    val database: Lazy<DatabaseHelper> = lazy { DatabaseHelper(applicationContext) }

    init {
        try {
            val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
            // The check stops a second repository from putting another CrashHandler in front of
            // one already installed; the earlier handler, possibly null, is passed in.
            if (currentHandler !is CrashHandler) {
                Thread.setDefaultUncaughtExceptionHandler(CrashHandler(currentHandler))
            }
        } catch (e: Exception) {
            // A failure here is only logged, and the repository stays usable without the crash
            // handler.
            Logger.log("w", "Pokemon", null, e)
        }
    }


    /**
     * Loads every partner app and sets the flag only on those whose package is in the set and
     * which are not hidden yet; only those changed objects are passed on. Example: for {a, b} with
     * a already hidden, only b is updated. If nothing changed, updatePartnerApps returns without
     * queuing a task.
     */
    fun hideEngagementNotif(packageNames: Set<String?>) {
        val partnerApps = getAllPartnerApps()
        val toUpdate = partnerApps.values
            .mapNotNull { p ->
                if (packageNames.contains(p.packageName) && !p.hideEngagementNotif) {
                    p.hideEngagementNotif = true
                    return@mapNotNull p
                }
                return@mapNotNull null
            }

        updatePartnerApps(toUpdate)
    }


    /**
     * Filters on the raw campaign_type column, so a row with an empty type never matches here,
     * even though parsePartnerApps reports it as offerwall.
     */
    fun getInstalledAdvancePartnerApps(): Map<String, PartnerApp> {
        return try {
            // The return inside use leaves the function with the parsed map once use has closed
            // the cursor; errors from the query or the parsing reach the catch.
            database.value.readableDatabase.query(
                "PartnerApp",
                null,
                "installed = 1 AND (campaign_type = 'advance' OR campaign_type = 'advance_plus')",
                null,
                null,
                null,
                null
            ).use { cursor ->
                return parsePartnerApps(cursor)
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            // A failed read and an empty table look the same to callers.
            mapOf()
        }
    }


    fun getInstalledPartnerApps(): Map<String, PartnerApp> {
        return try {
            database.value.readableDatabase.query(
                "PartnerApp",
                null,
                "installed = 1",
                null,
                null,
                null,
                null
            ).use { cursor ->
                return parsePartnerApps(cursor)
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            mapOf()
        }
    }

    /**
     * Rows that share a package name collapse into the last one read, because the result is keyed
     * by package name.
     */
    fun getAllPartnerApps(): Map<String, PartnerApp> {
        return try {
            database.value.readableDatabase.query(
                "PartnerApp",
                null,
                null,
                null,
                null,
                null,
                null
            ).use { cursor ->
                return parsePartnerApps(cursor)
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            mapOf()
        }
    }

    /**
     * A null package gives an empty set without a query. Because the result is a TreeSet, entries
     * follow UsageEntry's ordering, and entries that compare equal are kept only once.
     */
    fun getUnsentActivityLogs(partnerPackageName: String?): TreeSet<UsageEntry> {
        if (partnerPackageName == null) {
            return TreeSet()
        }

        return try {
            database.value.readableDatabase.query(
                "AppActivityLog",
                null,
                "package_name = ? AND is_sending = 0",
                arrayOf(partnerPackageName),
                null,
                null,
                null
            ).use { cursor ->
                return parseActivityLogs(cursor)
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            TreeSet()
        }
    }


    /**
     * The activity log rows of every package that are not being sent.
     */
    fun getUnsentUsageEntries(): TreeSet<UsageEntry> {
        return try {
            database.value.readableDatabase.query("AppActivityLog", null, "is_sending = 0", null, null, null, null)
                .use { cursor -> parseActivityLogs(cursor) }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            TreeSet()
        }
    }

    /**
     * Hands the package and signature to an AppSignatureWriter through io; nothing is returned,
     * and a caught failure is only logged.
     */
    fun saveAppSignature(packageName: String, signature: String) {
        try {
            ExecutorHolder.executorScope.value.io(AppSignatureWriter(this, packageName, signature))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    /**
     * The subquery finds MAX(level) for the same package, so the package is bound twice, once for
     * each ?. The orderBy slot carries LIMIT 1, which keeps a single row even if several rows
     * share the top level.
     */
    fun getTopRewardLevel(packageName: String?): RewardLevel? {
        if (packageName == null) {
            return null
        }

        return try {
            database.value.readableDatabase.query(
                "RewardLevel rlo",
                arrayOf("rlo.*"),
                "rlo.package_name = ? AND rlo.level = (" +
                    "SELECT MAX(level) " +
                    "FROM RewardLevel " +
                    "WHERE package_name = ?" +
                    ")",
                arrayOf(packageName, packageName),
                null,
                null,
                "rlo.level DESC LIMIT 1"
            ).use { cursor ->
                return parseRewardLevels(cursor).firstOrNull()
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            null
        }
    }

    /**
     * No matching row leaves the map empty, so firstOrNull gives null, the same result as a null
     * name or a failed query.
     */
    fun getPartnerApp(partnerAppPackageName: String?): PartnerApp? {
        if (partnerAppPackageName == null) {
            return null
        }

        return try {
            database.value.readableDatabase.query(
                "PartnerApp",
                null,
                "package_name = ?",
                arrayOf(partnerAppPackageName),
                null,
                null,
                null
            ).use { cursor ->
                return parsePartnerApps(cursor).values.firstOrNull()
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            null
        }
    }

    /**
     * The collection is passed as is, not copied here, and may contain nulls; a null or empty
     * collection queues nothing.
     */
    fun updatePartnerApps(partnerApps: Collection<PartnerApp?>?) {
        if (partnerApps.isNullOrEmpty()) {
            return
        }

        try {
            ExecutorHolder.executorScope.value
                .io(PartnerAppUpdateTask(this, partnerApps))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    /**
     * Example: levels 1, 2 and 3 with 60, 120 and 300 seconds, asked for level 2, give 180. The
     * level goes into the SQL text as a number. A SUM without GROUP BY returns one row, so -1
     * comes from a null package, a null or empty cursor, or a failure.
     */
    fun getRewardSecondsUpToLevel(packageName: String?, level: Int): Long {
        if (packageName == null) {
            return -1L
        }

        return try {
            database.value.readableDatabase.query(
                "RewardLevel",
                arrayOf("SUM(seconds)"),
                "package_name = ? AND level <= " + level,
                arrayOf(packageName),
                null,
                null,
                null
            ).use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getLong(0)
                }

                return -1L
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            return -1L
        }
    }


    /**
     * Nulls are dropped and the rest are copied, so the task does not get the caller's list. A
     * list holding only nulls still queues a task, with an empty list.
     */
    fun saveRewardLevels(levels: List<RewardLevel?>?) {
        if (levels.isNullOrEmpty()) {
            return
        }
        try {
            ExecutorHolder.executorScope.value
                .io(RewardLevelUpsertTransaction(this, ArrayList(levels.filterNotNull())))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }


    fun saveActivityLogs(logs: ArrayList<UsageEntry>) {
        if (logs.isEmpty()) {
            return
        }

        try {
            ExecutorHolder.executorScope.value
                .io(ActivityLogWriter(this, logs))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    fun deleteStaleEntries() {
        try {
            ExecutorHolder.executorScope.value
                .io(StaleEntriesDeleteTask(this))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    /**
     * Sums the value column over levels above fromLevel and up to toLevel. Example: values 10, 20
     * and 30 for levels 1 to 3, with fromLevel 1 and toLevel 3, give 50. If fromLevel is not below
     * toLevel, no row matches.
     */
    fun getRewardSecondsBetweenLevels(packageName: String?, fromLevel: Int, toLevel: Int): Long {
        if (packageName == null) {
            return 0L
        }

        return try {
            database.value.readableDatabase.query(
                "RewardLevel",
                arrayOf("SUM(value)"),
                "package_name = ? AND level > " + fromLevel + " AND level <= " + toLevel,
                arrayOf(packageName),
                null,
                null,
                null
            ).use { cursor ->
                if (cursor != null && cursor.moveToNext()) {
                    val result = cursor.getLong(0)
                    return result
                }

                return 0L
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            return 0L
        }
    }

    fun insertAll(items: Collection<*>?) {
        if (items.isNullOrEmpty()) {
            return
        }

        try {
            ExecutorHolder.executorScope.value
                .io(InsertAllTask(this, items))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    /**
     * Queues a RewardLevelDeleter with the level and the package; what changes is up to that task.
     */
    fun savePackageLevel(packageName: String?, level: Int) {
        if (packageName == null) {
            return
        }

        try {
            ExecutorHolder.executorScope.value
                .io(RewardLevelDeleter(this, level, packageName))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }

    /**
     * Example: levels 1, 2 and 3 with 60, 120 and 300 seconds have running totals of 60, 180 and
     * 480. For 200 seconds, levels 1 and 2 fit, and the descending order picks level 2. If level 1
     * alone needs more than the given seconds, the result is null.
     */
    fun getRewardLevelForSeconds(packageName: String?, seconds: Long): RewardLevel? {
        if (packageName == null) {
            return null
        }

        return try {
            // Highest level whose cumulative seconds (sum over all levels up to it) fit into the given seconds
            val columns = arrayOf(
                "rlo.*",
                "(SELECT SUM(rl.seconds) FROM RewardLevel rl WHERE rl.level <= rlo.level AND rl.package_name = rlo.package_name) AS cum_seconds"
            )
            // The WHERE clause uses the cum_seconds alias, which SQLite resolves.
            // parseRewardLevels reads columns by name, so the extra column is ignored.
            val selection = "rlo.package_name = ? AND cum_seconds <= " + seconds
            database.value.readableDatabase.query(
                "RewardLevel rlo",
                columns,
                selection,
                arrayOf(packageName),
                null,
                null,
                "rlo.level DESC LIMIT 1"
            ).use { cursor ->
                return parseRewardLevels(cursor).firstOrNull()
            }
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
            null
        }
    }

    fun updatePackageValue(packageName: String, value: String?) {
        try {
            ExecutorHolder.executorScope.value
                .io(PackageValueUpdateTask(this, packageName, value))
        } catch (e: Exception) {
            Logger.log("w", "SQLiteRepository", null, e)
        }
    }


    companion object {
        /**
         * Volatile, so a value written on one thread is seen on other threads; nothing in this
         * class assigns it.
         */
        @Volatile
        internal var instance: PartnerAppRepository? = null

        /**
         * Column indexes are looked up once. getColumnIndexOrThrow throws when a column is
         * missing, and the callers' catch blocks turn that into null.
         */
        fun parseRewardLevels(cursor: Cursor?): List<RewardLevel> {
            if (cursor == null) {
                return listOf()
            }

            val result = mutableListOf<RewardLevel>()

            val levelColumnIndex = cursor.getColumnIndexOrThrow("level")

            val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
            val secondsIndex = cursor.getColumnIndexOrThrow("seconds")
            val valueIndex = cursor.getColumnIndexOrThrow("value")
            val currencyIndex = cursor.getColumnIndexOrThrow("currency")

            // Starts from the cursor's current position, which is before the first row for a fresh
            // query.
            while (cursor.moveToNext()) {
                result.add(RewardLevel().apply {
                    level = cursor.getInt(levelColumnIndex)
                    packageName = cursor.getString(packageNameIndex)
                    seconds = cursor.getLong(secondsIndex)
                    value = cursor.getLong(valueIndex)
                    currency = cursor.getString(currencyIndex)
                })
            }

            return result
        }

        /**
         * Boolean columns are true only when they hold exactly 1; transaction_id becomes note and
         * updated_at becomes lastSync.
         */
        fun parseActivityLogs(cursor: Cursor?): TreeSet<UsageEntry> {
            val result = TreeSet<UsageEntry>()

            if (cursor != null) {
                val packageNameIndex =
                    cursor.getColumnIndexOrThrow("package_name")
                val startIndex = cursor.getColumnIndexOrThrow("start")
                val stopIndex = cursor.getColumnIndexOrThrow("stop")
                val isPartnerAppIndex =
                    cursor.getColumnIndexOrThrow("is_partner_app")
                val isSendingIndex =
                    cursor.getColumnIndexOrThrow("is_sending")
                val transactionIdIndex =
                    cursor.getColumnIndexOrThrow("transaction_id")
                val updatedAtIndex =
                    cursor.getColumnIndexOrThrow("updated_at")

                while (cursor.moveToNext()) {
                    result.add(
                        UsageEntry().apply {
                            packageName = cursor.getString(packageNameIndex)
                            start = cursor.getLong(startIndex)
                            stop = cursor.getLong(stopIndex)
                            isPartnerApp = cursor.getInt(isPartnerAppIndex) == 1
                            isSending = cursor.getInt(isSendingIndex) == 1
                            note = cursor.getString(transactionIdIndex)
                            lastSync = cursor.getLong(updatedAtIndex)
                        }
                    )
                }
            }

            return result
        }

        /**
         * A later row with the same package_name replaces the earlier summary.
         */
        fun parseAppSummaries(cursor: Cursor?): Map<String, AppSummary> {
            if (cursor == null) {
                return mapOf()
            }

            val result = hashMapOf<String, AppSummary>()
            val packageNameIndex =
                cursor.getColumnIndexOrThrow("package_name")
            val installedAtIndex =
                cursor.getColumnIndexOrThrow("installed_at")
            val flagsIndex = cursor.getColumnIndexOrThrow("flags")
            val secondsSumIndex = cursor.getColumnIndexOrThrow("seconds_sum")

            while (cursor.moveToNext()) {
                val appSummary = AppSummary().apply {
                    packageName = cursor.getString(packageNameIndex)
                    installedAt = cursor.getLong(installedAtIndex)
                    flags = cursor.getInt(flagsIndex)
                    secondsSum = cursor.getLong(secondsSumIndex)
                }

                result[cursor.getString(packageNameIndex)] = appSummary
            }

            return result
        }

        /**
         * The map is presized to the row count, and a missing column throws before any row is
         * read.
         */
        fun parsePartnerApps(cursor: Cursor?): Map<String, PartnerApp> {
            if (cursor == null) {
                return mapOf()
            }

            val result = HashMap<String, PartnerApp>(cursor.count)

            val packageNameColumnIndex =
                cursor.getColumnIndexOrThrow("package_name")
            val installClickedColumnIndex =
                cursor.getColumnIndexOrThrow("install_clicked")
            val installedColumnIndex =
                cursor.getColumnIndexOrThrow("installed")
            val clickUuidColumnIndex =
                cursor.getColumnIndexOrThrow("click_uuid")
            val viewUuidColumnIndex =
                cursor.getColumnIndexOrThrow("view_uuid")
            val creativeSetUuidIndex =
                cursor.getColumnIndexOrThrow("creative_set_uuid")
            val targetingGroupUuidIndex =
                cursor.getColumnIndexOrThrow("targeting_group_uuid")
            val clickUrlIndex =
                cursor.getColumnIndexOrThrow("click_url")
            val viewUrlIndex =
                cursor.getColumnIndexOrThrow("view_url")
            val campaignUuidIndex =
                cursor.getColumnIndexOrThrow("campaign_uuid")
            val usageColumnIndex =
                cursor.getColumnIndexOrThrow("usage")
            val lastRewardTimeColumnIndex =
                cursor.getColumnIndexOrThrow("last_reward_time")
            val appNameColumnIndex =
                cursor.getColumnIndexOrThrow("app_name")
            val installedAtColumnIndex =
                cursor.getColumnIndexOrThrow("installed_at")
            val postInstallRewardCoinsIndex =
                cursor.getColumnIndexOrThrow("post_install_reward_coins")
            val hideEngagementNotifIndex =
                cursor.getColumnIndexOrThrow("hide_engagement_notif")
            val campaignTypeIndex =
                cursor.getColumnIndexOrThrow("campaign_type")

            while (cursor.moveToNext()) {
                val partnerApp = PartnerApp().apply {
                    packageName = cursor.getString(packageNameColumnIndex)
                    installClicked = cursor.getLong(installClickedColumnIndex)
                    installed = cursor.getInt(installedColumnIndex) == 1
                    clickUuid = cursor.getString(clickUuidColumnIndex)
                    viewUuid = cursor.getString(viewUuidColumnIndex)
                    creativeSetUuid = cursor.getString(creativeSetUuidIndex)
                    targetingGroupUuid = cursor.getString(targetingGroupUuidIndex)
                    clickUrl = cursor.getString(clickUrlIndex)
                    viewUrl = cursor.getString(viewUrlIndex)
                    campaignUuid = cursor.getString(campaignUuidIndex)
                    usage = cursor.getLong(usageColumnIndex)
                    lastRewardTime = cursor.getLong(lastRewardTimeColumnIndex)
                    appName = cursor.getString(appNameColumnIndex)
                    // The new exception only supplies a stack trace for the log; the app is still
                    // kept.
                    if (appName == null) {
                        Logger.log("w", "SQLiteRepository", "Partner App name is null ($packageName). This is used in user notification.",
                                Exception("Partner App name is null")
                        )
                    }
                    installedAt = cursor.getLong(installedAtColumnIndex)
                    postInstallRewardCoins = cursor.getInt(postInstallRewardCoinsIndex)
                    hideEngagementNotif = cursor.getInt(hideEngagementNotifIndex) == 1
                    // An empty campaign type falls back to "offerwall"
                    var ct: String? = cursor.getString(campaignTypeIndex)
                    if (StringUtils.isEmpty(ct)) {
                        ct = "offerwall"
                        if (StringUtils.isEmpty("offerwall")) {
                            ct = null
                        }
                    }
                    campaignType = ct
                }

                // A later row with the same package name overwrites this entry.
                result[partnerApp.packageName] = partnerApp
            }

            return result
        }
    }
}
