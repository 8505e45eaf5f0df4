/*
 * Holds an expiry time and a random per-instance id, and clears the "bf" entries in shared
 * settings under a common lock.
 */
package io.privonor.core.net

import android.os.Build
import io.privonor.sdk.internal.DateParser
import java.util.UUID

class PrivonorSemaphore(
    val expiryTime: Long,
) {

    val semUuid: String = UUID.randomUUID().toString()

    /**
     * Does nothing below Android Q, or once the current time has reached expiryTime. Otherwise it
     * resets both stored keys under SemaphoreManager.lock when the condition below holds.
     */
    fun releaseIfExpired(sharedPref: SettingsStore) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }

        if (System.currentTimeMillis() >= expiryTime) {
            return
        }

        synchronized(SemaphoreManager.lock) {
            // Clear the stored semaphore when it timed out, belongs to this instance or is unset
            val currentTime = sharedPref.storage.get("semto_bf", 0L)
            val currentSeschedSem = sharedPref.storage.get("sem_bf", "") ?: ""
            // Example: a stored timeout of 1000 with a current time of 2000 is cleared no matter
            // which id it holds, while an unexpired entry carrying another instance's id is kept.
            if (currentTime < System.currentTimeMillis() || semUuid == currentSeschedSem || currentSeschedSem.isEmpty()) {
                sharedPref.put("semto_bf", 0L)
                sharedPref.put("sem_bf", "")
            }
        }
    }

    override fun toString(): String = "PrivonorSem{" +
            "semUUID='" + semUuid + '\'' +
            ", semKey='bf'" +
            ", expiryTime=" + DateParser.formatTimestamp(expiryTime) +
            '}'
}
