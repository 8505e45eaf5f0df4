/*
 * Writes partner app icons into the PartnerAppIcon table as an insert-or-update keyed by
 * package_name, using one transaction per map entry.
 */
package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

internal class PartnerAppIconSaver(
    private val databaseLazy: PartnerAppRepository,
    private val iconData: Map<String, ByteArray?>,
) : () -> Unit {

    override fun invoke() {
        val db = databaseLazy.database.value.writableDatabase
        for ((packageName, imageData) in iconData) {
            val values = ContentValues(2).apply {
                put("package_name", packageName)
                put("image_data", imageData)
            }
            db.beginTransaction()
            val newId =
                db.insertWithOnConflict(
                    "PartnerAppIcon",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE,
                )
            // When the insert is ignored, insertWithOnConflict returns -1 and the row with the
            // same package_name is updated instead. A null imageData is written as null in either
            // case.
            if (newId == -1L) {
                val whereClause: String = "package_name = ?"
                db.update(
                    "PartnerAppIcon",
                    values,
                    whereClause,
                    arrayOf(packageName),
                )
            }
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }
}
