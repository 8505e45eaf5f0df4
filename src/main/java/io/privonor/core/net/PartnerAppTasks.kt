package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Writes partner apps, inserting new ones and updating known ones by package name.
 */
internal class PartnerAppUpdateTask(
    private val repository: PartnerAppRepository,
    private val partnerApps: Collection<PartnerApp?>,
) : () -> Unit {
    override fun invoke() {
        val db = repository.database.value.writableDatabase
        db.beginTransaction()
        try {
            for (app in partnerApps.filterNotNull()) {
                val values = partnerAppValues(app)
                if (db.insertWithOnConflict("PartnerApp", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                    db.update("PartnerApp", values, "package_name = ?", arrayOf(app.packageName))
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        fun partnerAppValues(app: PartnerApp) = ContentValues().apply {
            put("package_name", app.packageName)
            put("install_clicked", app.installClicked)
            put("installed", if (app.installed) 1 else 0)
            put("click_uuid", app.clickUuid)
            put("view_uuid", app.viewUuid)
            put("creative_set_uuid", app.creativeSetUuid)
            put("targeting_group_uuid", app.targetingGroupUuid)
            put("click_url", app.clickUrl)
            put("view_url", app.viewUrl)
            put("campaign_uuid", app.campaignUuid)
            put("usage", app.usage)
            put("last_reward_time", app.lastRewardTime)
            put("app_name", app.appName)
            put("installed_at", app.installedAt)
            put("post_install_reward_coins", app.postInstallRewardCoins)
            put("hide_engagement_notif", if (app.hideEngagementNotif) 1 else 0)
            put("campaign_type", app.campaignType)
        }
    }
}

/**
 * Drops the activity log rows that were sent.
 */
internal class StaleEntriesDeleteTask(private val repository: PartnerAppRepository) : () -> Unit {
    override fun invoke() {
        repository.database.value.writableDatabase.delete("AppActivityLog", "is_sending = 1", null)
    }
}

/**
 * Inserts partner apps, reward levels and activity log entries, each into its table.
 */
internal class InsertAllTask(private val repository: PartnerAppRepository, private val items: Collection<*>) : () -> Unit {
    override fun invoke() {
        items.filterIsInstance<PartnerApp>().takeIf { it.isNotEmpty() }?.let { PartnerAppUpdateTask(repository, it)() }
        items.filterIsInstance<RewardLevel>().takeIf { it.isNotEmpty() }?.let { RewardLevelUpsertTransaction(repository, ArrayList(it))() }
        items.filterIsInstance<UsageEntry>().takeIf { it.isNotEmpty() }?.let { ActivityLogWriter(repository, it)() }
    }
}

/**
 * Stores a partner app's value.
 */
internal class PackageValueUpdateTask(
    private val repository: PartnerAppRepository,
    private val packageName: String,
    private val value: String?,
) : () -> Unit {
    override fun invoke() {
        val values = ContentValues().apply { put("value", value) }
        repository.database.value.writableDatabase.update("PartnerApp", values, "package_name = ?", arrayOf(packageName))
    }
}
