package io.privonor.core.net

import android.content.Context
import io.privonor.sdk.PlaytimeOptions
import org.json.JSONObject

internal class InitResponseHandler(private val backend: BackendClient, private val context: Context, private val options: PlaytimeOptions, private val cacheData: PlaytimeTracker) : BackendResponseHandler() {

    /**
     * Init handling runs first, then the bundles; the stale-app and activity-log cleanup runs only
     * after both return without throwing.
     */
    public override fun handleJsonObject(json: JSONObject) {
        val initData = InitData(json)
        BackendClient.handleInitResponse(backend, context, initData, 1, false, options.wrapper)
        BackendClient.handleBundles(backend, context, initData)

        if (cacheData.staleApps.isNotEmpty()) {
            val repository = RepositoryProvider.getRepository(context)
            val keySet = cacheData.staleApps.keys
            if (keySet.isNotEmpty()) {
                try {
                    // The delete runs on the IO executor, so a failure inside it is not caught
                    // here; only an error while scheduling it is logged.
                    ExecutorHolder.runOnIo(AppListDeleter(repository, keySet))
                } catch (e: Exception) {
                    Logger.log("w", "SQLiteRepository", null, e)
                }
            }
        }
        if (cacheData.appStats.isNotEmpty()) {
            val repository2 = RepositoryProvider.getRepository(context)
            val values = cacheData.appStats.values
            // Unlike the stale-app delete, this runs on the calling thread and any exception goes
            // to the caller.
            repository2.deleteActivityLogs(values)
        }
    }

    public override fun handleError(exception: HttpStatusException?) {
        // A 406 still carries an init payload in its error body; it is applied with the flag set
        // to true, and the base handler runs in every case.
        if (exception!!.code == 406) {
            try {
                val responseJson = JSONObject(exception.errorBody)
                val initData = InitData(responseJson)
                BackendClient.handleInitResponse(backend, context, initData, 2, true, options.wrapper)
            } catch (e: Exception) {
                Logger.log("w", "PrivonorBackend", "Exception while handling init response", e)
            }
        }
        super.handleError(exception)
    }
}
