package io.privonor.core.net

import android.content.Context
import io.privonor.internal.InitType
import io.privonor.monitoring.AsyncTimer
import io.privonor.monitoring.MetricName
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.PlaytimeInitialisationListener
import io.privonor.sdk.PlaytimeOptions
import java.util.UUID

/**
 * Serializes SDK initialisation: only one init runs at a time, and any others are queued and
 * replayed one after another in arrival order.
 */
object PlaytimeInitializer {

    @JvmField
    val pendingInits = ArrayList<PendingInitRequest>()

    @JvmStatic
    fun initNextQueued() {
        synchronized(pendingInits) { pendingInits.removeFirstOrNull() }?.let {
            initialize(
                context = ServiceLocator.appContext,
                sdkHash = it.sdkHash,
                options = it.options,
                initType = it.initType,
                listener = it.listener,
                timer = it.initMetric
            )
        }
    }

    @JvmStatic
    fun initialize(
        context: Context,
        sdkHash: String?,
        options: PlaytimeOptions? = PlaytimeOptions(),
        initType: InitType,
        listener: PlaytimeInitialisationListener? = null,
        timer: AsyncTimer? = null,
    ) {
        SdkStateHolder.initStarted.set(true)
        // A queued request brings its own timer, which keeps it from being started a second time
        // on replay.
        val initMetric = timer ?: run {
            if (initType == InitType.AUTO) {
                ServiceLocator.getSdkMonitor().startAsyncTimer(
                    MetricName.PLAYTIME_AUTO_INIT
                )
            } else {
                ServiceLocator.getSdkMonitor().startAsyncTimer(
                    MetricName.PLAYTIME_INIT
                )
            }
        }

        // Only the caller that flips the flag from false to true proceeds. The flag must be
        // cleared again and initNextQueued called, or the queued requests never run.
        if (!SdkStateHolder.initializing.compareAndSet(false, true)) {
            Logger.log("d", "PlaytimeInitializer", "Already initializing. Queueing init request.", null)
            synchronized(pendingInits) {
                pendingInits.add(
                    PendingInitRequest(
                        sdkHash = sdkHash,
                        options = options,
                        listener = listener,
                        initType = initType,
                        initMetric = initMetric
                    )
                )
            }
            // The running init may have cleared the flag and drained the queue before the add.
            if (!SdkStateHolder.initializing.get()) {
                initNextQueued()
            }
            return
        }
        // ServiceLocator and Logger are set up before anything below uses them.
        ServiceLocator.initialize(context)
        Logger.init(context)
        val packageName = context.packageName
        ProcessChecker.currentPackage
        try {
            if (!BlankChecker.isBlank(packageName)) {
                ProcessChecker.lastPackage.set(packageName)
            }
            ProcessChecker.currentPackage.set(context.packageName)
        } catch (e: Exception) {
            Logger.log("w", "Playtime", "Exception while setting up package name", e)
        }
        // On a non-main process the flag is cleared and the timer cancelled before draining the
        // queue, so the next request can take the flag.
        if (!ProcessChecker.isMainProcess()) {
            Logger.log("Init() Method should only run on the main process")
            listener?.onInitialisationError(
                PlaytimeException.Errors.INIT_NOT_RUN_IN_MAIN.throwable
            )
            SdkStateHolder.initializing.set(false)

            initMetric.cancel()
            initNextQueued()

            return
        }


        val playtimeInitialisationListener = InitialisationListenerWrapper(listener)

        // The listener is published before the async tasks start, so they can report through it.
        SdkStateHolder.initListener = playtimeInitialisationListener

        run {
            val settings = ServiceLocator.getConfigStore()

            val isAutomaticInitialisation = initType == InitType.AUTO

            val initializer = InitRun(
                context,
                settings,
                initType,
                initMetric
            )
            initializer.startTimeNanos = System.nanoTime()

            // The "aj" value is regenerated with a fresh UUID on every init until sessionIdSet
            // becomes true.
            if (!SdkStateHolder.sessionIdSet.get()) {
                settings.put(
                    "aj",
                    UUID.randomUUID().toString()
                )
            }

            try {
                val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
                // Skipped when a CrashHandler is already installed, so repeated inits do not chain
                // handlers around each other.
                if (oldHandler !is CrashHandler) {
                    val newHandler = CrashHandler(oldHandler)
                    Thread.setDefaultUncaughtExceptionHandler(newHandler)
                }
            } catch (e: Exception) {
                Logger.log("w", "Pokemon", null, e)
            }



            ExecutorHolder.getExecutorScope().cpu(ExpiredClickPurger)
            ExecutorHolder.getExecutorScope().io(
                AppSetIdRequest(
                    initializer
                )
            )

            // The listener and the initializing flag are not touched again here; they are left to
            // the async InitializeTask.
            ExecutorHolder.getExecutorScope().io(
                InitializeTask(
                    initializer,
                    isAutomaticInitialisation,
                    options,
                    sdkHash
                )
            )
        }
    }

    @JvmStatic
    fun initializeWithCallbacks(
        options: PlaytimeOptions?,
        initType: InitType,
        onSuccess: () -> Unit,
        onFailure: (Exception) -> Unit
    ) {
        val context = ServiceLocator.appContext
        // An explicit option hash takes precedence; otherwise the hash stored under "h" is used,
        // which may be null.
        val sdkHash = options?.sdkHash
            ?: ServiceLocator.getConfigStore()["h", String::class.java, null]
        val wrapperName = ServiceLocator.getManifestHolder().manifestParser.wrapperName()
        options?.setWrapper(wrapperName)
        initialize(
            context,
            sdkHash,
            options,
            initType,
            CallbackListener(onSuccess, onFailure)
        )
    }
}
