/*
 * Gathers storage space, battery state and app and device identifiers from Android system services
 * and packs them into an AppDataProvider. Each storage property is computed again on every read
 * through StatFs, as a block count times the block size. The two external properties return null
 * unless external storage is mounted. getDeviceInfo does not use those properties and reads
 * everything else in one pass.
 */
package io.privonor.core.net

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Environment
import android.os.StatFs
import android.provider.Settings

import io.privonor.sdk.internal.DateParser

internal object DeviceInfoCollector {

    val availableExternalStorageBytes: Long?
        get() {
            // Any state other than MEDIA_MOUNTED, a read-only mount included, yields null instead
            // of a size.
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                return null
            }
            val sdCardDirectory = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdCardDirectory.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            // For example, 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes; both
            // factors are Long, so large volumes stay in range.
            return availableBlocks * blockSize
        }

    val externalStorageTotalBytes: Long?
        get() {
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                return null
            }
            val sdCardDirectory = Environment.getExternalStorageDirectory()
            val stat = StatFs(sdCardDirectory.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }

    val internalStorageTotalBytes: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            return totalBlocks * blockSize
        }

    val internalStorageAvailableBytes: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            // Despite the local name, this is the available block count, so the result is free
            // space and not capacity.
            val totalBlocks = stat.availableBlocksLong
            return totalBlocks * blockSize
        }

    fun getDeviceInfo(context: Context): AppDataProvider {
        // A null receiver registers nothing and returns the last sticky battery broadcast, which
        // may be null; each extra then falls back to -1.
        val batteryStatus = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        val isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
            || status == BatteryManager.BATTERY_STATUS_FULL)
        val level = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Gives a percentage as a Double: level 45 with scale 100 gives 45.0, and level 3 with
        // scale 4 gives 75.0.
        val batteryLevel = (level * 100).toDouble() / scale
        val deviceType = DateParser.getDeviceType(context)
        val packageName = context.packageName
        // If the lookup fails, packageInfo stays null and is passed to AppDataProvider as it is.
        val packageInfo = try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: Exception) {
            null
        }
        val applicationName = context.packageManager.getApplicationLabel(context.applicationInfo)
        val isRooted = DateParser.isRooted()
        val androidId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        val screenSize = DateParser.getScreenSize(context)
        return AppDataProvider(
            ServiceLocator.config, batteryLevel, screenSize, isCharging, deviceType,
            isRooted, androidId, packageName, applicationName, packageInfo
        )
    }
}
