/*
 * Runs at app startup through androidx.startup: it initializes the service locator and registers
 * lifecycle callbacks when the notifier is an AppLifecycleNotifier. Unless the manifest disables
 * it, it then queues a StartupInitTask that runs once the network is available.
 */
package io.privonor.sdk.internal

import android.content.Context
import androidx.startup.Initializer
import io.privonor.core.net.AppLifecycleNotifier
import io.privonor.core.net.Logger
import io.privonor.core.net.NetworkCallbackRegistrar
import io.privonor.core.net.ServiceLocator
import io.privonor.core.net.StartupInitTask

internal class StartupInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        Logger.log("i", "StartupInitializer", "StartupInitializer called", null)
        // This must run first, because the following lines read the notifier and the manifest
        // parser from ServiceLocator.
        ServiceLocator.initialize(context)
        (ServiceLocator.appStateNotifier as? AppLifecycleNotifier)?.registerLifecycleCallbacks()
        val manifestParser = ServiceLocator.manifestParserHolder.value.manifestParser
        val metaData = manifestParser.metaData.value
        // Auto-initialization is on unless the manifest meta-data turns it off
        if (metaData?.getBoolean("io.privonor.Playtime.AUTO_INIT_ENABLED", true) ?: true) {
            NetworkCallbackRegistrar.runWhenNetworkAvailable(
                StartupInitTask(this@StartupInitializer, context) 
            )
        }
    }

    /**
     * An empty list means no other Initializer has to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
