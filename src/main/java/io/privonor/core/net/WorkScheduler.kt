package io.privonor.core.net

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.privonor.sdk.internal.IdleDeviceWorker
import java.util.concurrent.TimeUnit

/**
 *
 * Helper object responsible for managing background work scheduling using [androidx.work.WorkManager].
 *
 * All interactions with WorkManager are explicitly guarded to occur only
 * on the **main process**.
 *
 *
 * ### Supported Operations
 * - Scheduling [IdleDeviceWorker]
 * - Clean-up
 *
 *
 * ### Threading & Process Safety
 * Any operation that interacts with [WorkManager] is guarded by [ProcessChecker.isMainProcess]
 *
 *
 */
object WorkScheduler {

    /**
     * Schedules an [IdleDeviceWorker].
     *
     *
     * ### Execution Constraints:
     * - The worker is delayed by **1 minute** upon enqueueing.
     * - It is performed with an **Unique Policy** requested by the caller
     * - It uses a **Linear Back-off** of 30 seconds if the worker fails and needs to retry.
     * - **Main Process Only**: Execution is explicitly guarded by [ProcessChecker.isMainProcess]
     * and will only occur on the main process.
     *
     *
     *
     *
     * @param context A [Context] used to access the [WorkManager] instance.
     * @param workPolicy The policy defining how to handle existing pending work with the same name.
     */
    @JvmStatic
    fun scheduleIdleDeviceWorker(context: Context?, workPolicy: ExistingWorkPolicy?) {
        // Off the main process nothing is enqueued and the call only logs at debug level, so
        // callers get no signal that scheduling was skipped.
        if (!ProcessChecker.isMainProcess()) {
            Logger.log(
                "d",
                "Playtime",
                "WorkManager can only be triggered on main process",
                null
            )
            return
        }
        // A null context or null policy throws at the !! below; the catch turns that into a logged
        // exception instead of a crash.
        try {
            // The one-minute initial delay applies to every enqueue, and LINEAR back-off adds 30
            // seconds per retry attempt (30 s, 60 s, 90 s, ...).
            val request = OneTimeWorkRequest.Builder(IdleDeviceWorker::class.java)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .addTag("IdleDeviceWorker")
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    30,
                    TimeUnit.SECONDS
                )
                .build()
            // The unique work name matches the tag, so the caller's policy decides whether an
            // already pending IdleDeviceWorker is kept, replaced or appended to.
            WorkManager.getInstance(context!!)
                .enqueueUniqueWork("IdleDeviceWorker", workPolicy!!, request)

        } catch (e: Exception) {
            Logger.logException(
                "Playtime",
                "Unable to startIdleDeviceWorker",
                e
            )
        }
    }

    /**
     * Safely prunes the [WorkManager] database if the device is below a defined storage threshold.
     *
     * Pruning the WorkManager database removes finished work records. This method never runs
     * on a non-main process.
     *
     * ### Configuration
     * - Only triggers the prune operation if the available internal storage is
     * **below 500 MB** (`524_288_000` bytes). Note that if the available amount is `null`, pruning
     * will also be triggered.
     *
     *
     * @param context A [Context] used to access the [WorkManager] instance.
     */

    @JvmStatic
    fun pruneWorkManager(context: Context?) {
        // Same main-process guard as scheduling; on other processes the prune is skipped with only
        // a debug log.
        if (!ProcessChecker.isMainProcess()) {
            Logger.log(
                "d",
                "Playtime",
                "WorkManager can only be triggered on main process",
                null
            )
            return
        }
        try {
            // A null reading means the free space is unknown, and that case is treated like low
            // storage.
            val os = DeviceInfoCollector.internalStorageAvailableBytes
            // 524_288_000 bytes is 500 × 1024 × 1024, that is 500 MiB.
            if (os == null || os < 524_288_000L) {
                WorkManager.getInstance(context!!).pruneWork()
            }
            // This line is logged even when pruning was skipped because storage was above the
            // threshold.
            Logger.log(
                "i",
                "Playtime",
                "WorkManager clean-up done",
                null
            )
        } catch (e: Exception) {
            Logger.logException(
                "Playtime",
                "Unable to clean up",
                e
            )
        }
    }


}
