package io.privonor.core.net

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The SDK's database: partner apps, their reward levels, the app activity log, partner app icons
 * and app signatures.
 */
class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "privonor.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE PartnerApp (package_name TEXT PRIMARY KEY, install_clicked INTEGER NOT NULL DEFAULT 0, " +
                "installed INTEGER NOT NULL DEFAULT 0, click_uuid TEXT, view_uuid TEXT, creative_set_uuid TEXT, " +
                "targeting_group_uuid TEXT, click_url TEXT, view_url TEXT, campaign_uuid TEXT, usage INTEGER NOT NULL DEFAULT 0, " +
                "last_reward_time INTEGER NOT NULL DEFAULT 0, app_name TEXT, installed_at INTEGER NOT NULL DEFAULT 0, " +
                "post_install_reward_coins INTEGER NOT NULL DEFAULT 0, hide_engagement_notif INTEGER NOT NULL DEFAULT 0, " +
                "campaign_type TEXT, value TEXT)"
        )
        db.execSQL(
            "CREATE TABLE RewardLevel (package_name TEXT NOT NULL, level INTEGER NOT NULL, seconds INTEGER NOT NULL DEFAULT 0, " +
                "value INTEGER NOT NULL DEFAULT 0, currency TEXT, PRIMARY KEY (package_name, level))"
        )
        db.execSQL(
            "CREATE TABLE AppActivityLog (package_name TEXT NOT NULL, start INTEGER NOT NULL, stop INTEGER NOT NULL DEFAULT 0, " +
                "is_partner_app INTEGER NOT NULL DEFAULT 0, is_sending INTEGER NOT NULL DEFAULT 0, transaction_id TEXT, " +
                "updated_at INTEGER NOT NULL DEFAULT 0, PRIMARY KEY (package_name, start))"
        )
        db.execSQL("CREATE TABLE PartnerAppIcon (package_name TEXT PRIMARY KEY, image_data BLOB)")
        db.execSQL("CREATE TABLE AppSignature (package_name TEXT PRIMARY KEY, signature TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
