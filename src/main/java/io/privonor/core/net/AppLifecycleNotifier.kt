/*
 * Holds the app's current AppState, starting at BACKGROUND, and pushes every update to subscribed
 * listeners. An ActivityLifecycleTracker built with this notifier is registered on the Application
 * at most once, and updateState stores the new state before calling each listener.
 */
package io.privonor.core.net

import android.app.Application
import io.privonor.internal.lifecycle.AppState
import io.privonor.internal.lifecycle.AppStateNotifier
import java.util.concurrent.atomic.AtomicBoolean

class AppLifecycleNotifier(val app: Application) :
    AppStateNotifier {

    val registered = AtomicBoolean(false)
    val listeners = mutableSetOf<(AppState) -> Unit>()

    override var state: AppState = AppState.BACKGROUND

    val lifecycleCallbacks = ActivityLifecycleTracker(this)

    fun registerLifecycleCallbacks() {
        // compareAndSet lets only the first caller through, so repeated or concurrent calls never
        // register the callbacks twice.
        if (!registered.compareAndSet(false, true)) return
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    fun updateState(newState: AppState) {
        state = newState
        listeners.forEach { listener -> listener(newState) }
    }

    override fun onStateChange(listener: (AppState) -> Unit) {
        // A listener already in the set is not added again and is not replayed the current state.
        if (listeners.add(listener)) {
            listener.invoke(state)
        }
    }
}
