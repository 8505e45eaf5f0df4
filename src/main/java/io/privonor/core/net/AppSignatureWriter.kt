package io.privonor.core.net

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * Stores the signature of a package in the AppSignature table, updating the existing row
 * when the insert is ignored.
 */
internal class AppSignatureWriter(
    private val repository: PartnerAppRepository,
    private val packageName: String,
    private val signature: String,
) : () -> Unit {
    override fun invoke() {
        val db = repository.database.value.writableDatabase
        val values = ContentValues(2)
        values.put("package_name", packageName)
        values.put("signature", signature)

        // Insert and fallback update run in one transaction so a partial write is rolled back.
        db.beginTransaction()
        try {
            // A -1 result means the insert was ignored on a conflict, so the existing row for this
            // package gets the new signature instead.
            if (db.insertWithOnConflict("AppSignature", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1L) {
                db.update("AppSignature", values, "package_name = ?", arrayOf<String?>(packageName))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
