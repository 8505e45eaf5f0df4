package io.privonor.sdk.internal

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.UsageEventsCollector

/**
 * The app activity tracking run: collects the usage of partner apps and sends it.
 */
class TriggerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        ServiceLocator.initialize(applicationContext)
        UsageEventsCollector().collectUsage(applicationContext)
        return Result.success()
    }
}

/**
 * Runs when the device has been idle for a while: collects the usage gathered meanwhile.
 */
class IdleDeviceWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        ServiceLocator.initialize(applicationContext)
        UsageEventsCollector().collectUsage(applicationContext)
        return Result.success()
    }
}
