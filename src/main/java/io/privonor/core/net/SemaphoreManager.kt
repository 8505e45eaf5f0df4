/*
 * Hands out a one-minute lease under a process-wide lock, storing its expiry and id in settings. A
 * caller gets a new PrivonorSemaphore only when no unexpired lease is stored; otherwise it gets
 * null.
 */
package io.privonor.core.net

object SemaphoreManager {

    private const val ONE_MINUTE_MS = 60_000L

    internal val lock = Any()

    fun getSemOrNull(sharedPref: SettingsStore): PrivonorSemaphore? {
        val semKey = "bf"
        synchronized(lock) {
            val key = "semto_$semKey"
            val semExpiresTsMs: Long = sharedPref.storage.get(key, 0L)
            if (semExpiresTsMs <= System.currentTimeMillis()) {
                // A nonzero past expiry means an earlier lease lapsed without being released; it
                // is logged and then taken over.
                if (semExpiresTsMs != 0L) {
                    Logger.log("w", "SemaphoreManager", "SemaphoreManager#getSemOrNull: Previous owner did not release sem.", Exception())
                }
                val sem = PrivonorSemaphore(System.currentTimeMillis() + ONE_MINUTE_MS)
                sharedPref.put("semto_$semKey", sem.expiryTime)
                sharedPref.put("sem_$semKey", sem.semUuid)
                return sem
            }
            return null
        }
    }
}
