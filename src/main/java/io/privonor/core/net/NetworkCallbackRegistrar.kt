/*
 * Defers a startup task until the system reports a network with internet capability, by
 * registering a callback that removes itself after it fires.
 */
package io.privonor.core.net

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat

internal object NetworkCallbackRegistrar {
    fun runWhenNetworkAvailable(task: StartupInitTask) {
        val connectivityManager = ContextCompat.getSystemService(
            ServiceLocator.appContext,
            ConnectivityManager::class.java)

        val networkCallback = NetworkAvailabilityCallback(task, connectivityManager)
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // If the connectivity service cannot be obtained, nothing is registered and the task never
        // runs.
        connectivityManager?.registerNetworkCallback(request, networkCallback)
    }
}
