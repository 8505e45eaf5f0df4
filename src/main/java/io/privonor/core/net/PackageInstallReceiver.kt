/*
 * Reacts to package-installed broadcasts by re-scanning the stored partner apps the user clicked,
 * comparing them with what is installed on the device. Scans run one at a time through a shared
 * queue of contexts. Each scan's context stays at the head until the scan ends and then releases
 * it to start the next one. A clicked partner app counts as installed when its device install time
 * differs from the stored one, or when its signing signature differs from one saved earlier. Each
 * such app fires an app_installed event, and if any did, the installed-app list goes to the
 * backend.
 */
package io.privonor.core.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import io.privonor.sdk.internal.DateParser
import java.util.concurrent.ConcurrentLinkedQueue

class PackageInstallReceiver : BroadcastReceiver() {

    /**
     * Only ACTION_PACKAGE_ADDED with a data URI is handled, and the scheme-specific part of that
     * package URI is the package name. The repository lookup moves to the IO executor so the
     * broadcast thread does no database work.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val action = intent!!.action
            if (action == null || action != Intent.ACTION_PACKAGE_ADDED) {
                return
            }

            val data = intent.data ?: return
            val packageName = data.schemeSpecificPart

            Logger.log("d", "Playtime", 
                "Package " + packageName + " installed. Checking if partner app...", null)

            ExecutorHolder.runOnIo {
                handleInstalledPackage(context!!, packageName)
            }
        } catch (e: Exception) {
            Logger.log("w", "Pokemon", null, e)
        }
    }

    companion object {
        /**
         * FIFO of contexts waiting for a scan. The head is the scan in progress and stays queued
         * until that scan ends, which is how later callers know to wait. It is a concurrent queue
         * because callers arrive from executor threads.
         */
        @JvmField
        val pendingContexts = ConcurrentLinkedQueue<Context?>()

        @JvmStatic
        fun handleInstalledPackage(context: Context, packageName: String) {
            val partnerApp =
                RepositoryProvider.getRepository(context)
                    .getPartnerApp(packageName)
            // A scan is scheduled only for a known partner app not yet flagged installed; unknown
            // packages and partners already flagged installed are ignored.
            if (partnerApp != null && !partnerApp.installed) {
                scheduleInstalledAppsCheck(context)
            }
        }

        @JvmStatic
        @Suppress("CyclomaticComplexMethod", "SwallowedException", "RethrowCaughtException")
        fun checkInstalledApps(context: Context?) {
            // With no context there is nothing to scan, so the queue entry is released at once to
            // let the next waiting context run.
            if (context == null) {
                processNextInQueue()

                return
            }
            val packageManager = context.packageManager
            val partnerAppRepository =
                RepositoryProvider.getRepository(context)
            //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
            val apps: Collection<PartnerApp> = try {
                // Only partner apps with a non-empty click_uuid are loaded. A read failure is
                // logged and treated as no apps, which ends the scan below.
                partnerAppRepository.database.value.readableDatabase
                    .query(
                        "PartnerApp", null, "click_uuid IS NOT NULL AND click_uuid != ?", arrayOf(""),
                        null, null, null
                    )
                    .use { cursor -> PartnerAppRepository.parsePartnerApps(cursor).values }
            } catch (e: Exception) {
                Logger.log("w", "SQLiteRepository", null, e)

                emptyList()
            }
            //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
            val keyedApps: Map<String, String> = try {
                val readableDatabase = partnerAppRepository.database.value.readableDatabase
                val signatures = HashMap<String, String>()
                readableDatabase.query("AppSignature", null, null, null, null, null, null).use { cursor ->
                    val packageNameIndex = cursor.getColumnIndexOrThrow("package_name")
                    val signatureIndex = cursor.getColumnIndexOrThrow("signature")
                    while (cursor.moveToNext()) {
                        if (cursor.getString(0) != null) {
                            val storedPackageName = cursor.getString(packageNameIndex)
                            val storedSignature = cursor.getString(signatureIndex)
                            signatures[storedPackageName!!] = storedSignature!!
                        }
                    }
                }
                signatures
            } catch (e: Exception) {
                Logger.log("w", "SQLiteRepository", null, e)

                emptyMap()
            }
            if (apps.isEmpty()) {
                processNextInQueue()

                return
            }


            // Holds the installed packages keyed by package name; each value's recordedAt is
            // compared with the stored install time.
            val installedApps = PlaytimeTracker.buildPackageMap(context)
            var hasRelevantApps = false
            for (app in apps) {
                if (BlankChecker.isNotBlank(app.clickUuid)
                    && installedApps.containsKey(app.packageName)
                ) {
                    // user has clicked this campaign -> look for uninstall and reinstall
                    val installedApp = installedApps[app.packageName] ?: continue

                    // Worked case: a stored installedAt of 1000 and a device recordedAt of 2000
                    // mark a reinstall. An app already flagged installed whose recordedAt is 0 is
                    // skipped before either branch, so a missing timestamp is not read as a
                    // reinstall.
                    val reinstalled = installedApp.recordedAt != app.installedAt
                    if (app.installed && installedApp.recordedAt == 0L) {
                        continue
                    }
                    if (reinstalled) {
                        Logger.log("Reinstalled app " + app.packageName + ".")

                        sendAppInstalledEvent(context, app)
                    } else {
                        val signature = DateParser.getAppSignature(packageManager, app.packageName)
                        // When the signature cannot be read, the app is skipped and stored data is
                        // left unchanged. The first readable signature is only saved. An event
                        // fires on a later scan only if the signature then differs from the saved
                        // one.
                        if (signature == "error_reading") {
                            continue
                        }
                        val storedSignature = keyedApps[app.packageName]
                        if (storedSignature == null) {
                            partnerAppRepository.saveAppSignature(app.packageName, signature)
                            continue
                        }
                        if (storedSignature == signature) {
                            continue
                        }
                        Logger.log("Installed app " + app.packageName + ".")

                        Logger.log(
                            "d",
                            "Playtime",
                            app.packageName + " is partner app.",
                            null
                        )

                        sendAppInstalledEvent(context, app)
                    }
                    // Reached only after an event was sent for this app; skipped apps and apps
                    // seen for the first time leave the flag unchanged.
                    hasRelevantApps = true
                }
            }
            // On a normal return from sendAppList this method does not call processNextInQueue.
            // Here only a thrown exception or the branch with no relevant apps releases the queue
            // head.
            if (hasRelevantApps) {
                //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
                try {
                    ServiceLocator.getBackendClient().sendAppList(
                        context, AppListRequest(),
                        installedApps.values
                    )
                } catch (e: Exception) {
                    processNextInQueue()
                }
            } else {
                processNextInQueue()
            }
        }

        @JvmStatic
        fun scheduleInstalledAppsCheck(context: Context) {
            // Runs the check on the shared executor so the caller returns at once.
            ExecutorHolder.getExecutor().execute { handleInstalledAppsIntent(context) }
        }

        @JvmStatic
        fun handleInstalledAppsIntent(context: Context) {
            //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
            try {
                val queue = pendingContexts
                // The context is added before the size check, so among concurrent callers only the
                // one that sees a single element starts a scan. The others wait for
                // processNextInQueue or skipFailedHead to reach them. Example: the queue is empty,
                // add makes the size 1, and the scan runs; a second caller arriving during that
                // scan sees size 2 and returns.
                queue.add(context)


                if (queue.size > 1) {
                    return
                }

                checkInstalledApps(context)
            } catch (e: Exception) {
                Logger.log(
                    "w",
                    "Playtime",
                    "Exception while handling installed apps from Intent Receiver", e
                )
                // A scan that throws would otherwise leave its entry at the head and block every
                // later caller, so the head is dropped and the next context is started.
                skipFailedHead()
            }
        }

        /**
         * Drops the failed head and runs the next context on the executor. Another failure comes
         * back through this method, so a run of failing contexts is drained one at a time.
         */
        internal fun skipFailedHead() {
            pendingContexts.poll()
            val next = pendingContexts.peek() ?: return
            ExecutorHolder.getExecutor().execute {
                //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
                try {
                    checkInstalledApps(next)
                } catch (e: Exception) {
                    Logger.log("w", "Playtime", "Exception while checking installed apps", e)
                    skipFailedHead()
                }
            }
        }

        @JvmStatic
        fun processNextInQueue() {
            val queue = pendingContexts
            // remove() throws NoSuchElementException on an empty queue, so this must be called
            // only while a scan's own entry is still at the head.
            queue.remove()


            if (!queue.isEmpty()) {
                //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
                try {
                    // The next scan runs on the current thread, so back-to-back scans nest on this
                    // call stack rather than going back to the executor.
                    checkInstalledApps(queue.peek())
                } catch (e: Exception) {
                    Logger.log("w", "Playtime", "Exception while checking installed apps", e)
                    skipFailedHead()
                }
            }
        }

        @JvmStatic
        fun sendAppInstalledEvent(context: Context, app: PartnerApp) {
            //noinspection TooGenericExceptionCaught,ProhibitedExceptionCaught
            try {
                val payload = HashMap<String, String?>()
                payload["AppID"] = app.packageName

                payload["ClickUUID"] = app.clickUuid
                payload["ViewUUID"] = app.viewUuid

                // Install and update times are optional: a NameNotFoundException leaves them out
                // of the payload and the event is still sent.
                try {
                    val packageInfo =
                        context.packageManager.getPackageInfo(app.packageName, 0)
                    payload["InstalledAt"] = DateParser.formatTimestamp(
                        packageInfo.firstInstallTime
                    )
                    payload["AppUpdatedAt"] = DateParser.formatTimestamp(
                        packageInfo.lastUpdateTime
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    Logger.log(
                        "v",
                        "Playtime",
                        "Cannot get the first install and last update time" +
                                " of "
                                + app.packageName + " because of Android 11 restrictions.",
                        null
                    )
                }
                // Any failure while building or dispatching the event is logged and swallowed, so
                // one app's event cannot abort the scan loop.
                val event = PlaytimeEvent("app_installed", EventOrigin.SYSTEM, payload, HashMap(), null)
                ServiceLocator.eventManager.value.dispatchEvent(context, event)
            } catch (e: Exception) {
                Logger.log("w", "Pokemon", null, e)
            }
        }
    }
}
