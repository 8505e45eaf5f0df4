package io.privonor.core.net

import android.app.Application

/**
 * Builds the notifier of the host app's foreground and background state.
 */
internal object AppLifecycleNotifierFactory : () -> AppLifecycleNotifier {
    override fun invoke(): AppLifecycleNotifier = AppLifecycleNotifier(ServiceLocator.appContext as Application)
}
