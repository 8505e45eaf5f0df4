package io.privonor.internal.lifecycle

/**
 * Whether the host app has a started activity.
 */
enum class AppState { FOREGROUND, BACKGROUND }

interface AppStateNotifier {
    var state: AppState

    /**
     * The listener hears the current state at once and each later change.
     */
    fun onStateChange(listener: (AppState) -> Unit)
}
