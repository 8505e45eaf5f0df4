package io.privonor.core.net

internal class ActivityLogCleaner(private val repository: PartnerAppRepository): Function0<Unit> {
    override fun invoke() {
        val database = repository.database.value.writableDatabase
        database.beginTransaction()
        try {
            // Null whereClause deletes every row; the returned count is what gets logged.
            val rowsRemoved = database.delete("AppActivityLog", null, null)
            Logger.log("i", "SQLiteRepository", "Deleted $rowsRemoved records from AppActivityLog", null)
            // Any exception before this call skips it, so endTransaction rolls the transaction
            // back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }
}
