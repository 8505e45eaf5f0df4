/*
 * Runs a startup task when a network becomes available, then unregisters itself so that later
 * networks do not trigger the task again.
 */
package io.privonor.core.net

import android.net.ConnectivityManager
import android.net.Network

internal class NetworkAvailabilityCallback(private val task: StartupInitTask,
    private val connectivityManager: ConnectivityManager?) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        task()
        connectivityManager?.unregisterNetworkCallback(this)
    }

    override fun onLost(network: Network) {}
}
