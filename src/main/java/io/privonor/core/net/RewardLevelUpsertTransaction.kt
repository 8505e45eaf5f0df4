package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import kotlin.Unit

/**
 * Persists the reward levels in a single transactional batch.
 * Each entry is {@code INSERT} or {@code UPDATE} on the {@code (package_name, level)} key.
 */
class RewardLevelUpsertTransaction(val dbHolder: PartnerAppRepository, val levels: ArrayList<RewardLevel>) : Function0<Unit> {

    override fun invoke() {
        // All rows are written inside one transaction, so they are committed together.
        val database = dbHolder.database.value.writableDatabase
        database.beginTransaction()
        try {
        for (level in levels) {
            val contentValues = ContentValues()
            val packageName = level.packageName
            contentValues.put("level", level.level)
            contentValues.put("package_name", packageName)
            contentValues.put("seconds", level.seconds)
            contentValues.put("value", level.value)
            contentValues.put("currency", level.currency)
            // An existing row makes the insert fail, so it is updated instead
            val rowId = database.insertWithOnConflict(
                "RewardLevel",
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_IGNORE
            )
            // CONFLICT_IGNORE returns -1 when the row exists; the update then overwrites seconds,
            // value and currency for that package and level.
            if (rowId == -1L) {
                database.update(
                    "RewardLevel",
                    contentValues,
                    "package_name = ? AND level = ?",
                    arrayOf(packageName, level.level.toString())
                )
            }
        }
        // If an exception is thrown in the loop, the commit is skipped and the transaction
        // is rolled back when it ends.
        database.setTransactionSuccessful()
        } finally {
        database.endTransaction()
        }
    }
}
