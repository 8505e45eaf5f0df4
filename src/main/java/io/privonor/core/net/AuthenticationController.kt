/*
 * Keeps a reference to a bottom sheet dialog so that any thread can close it. dismissSheet resets
 * the dismissing flag and posts a DismissDialogAction to the executor scope's ui queue, and that
 * action dismisses and clears bottomSheet.
 */
package io.privonor.core.net

import com.google.android.material.bottomsheet.BottomSheetDialog
import io.privonor.localization.Localization
import io.privonor.monitoring.SDKMonitor
import io.privonor.storage.Storage

internal class AuthenticationController(private val registerService: PasskeyDependencies, private val localization: Localization, private val authenticationStateHolder: LoginState, private val storage: Storage, private val configStateHolder: StorageHolder, private val eventManager: EventManager, private val authenticationFinishedHolder: InstallFlagStore, private val registrationNotificationManager: LoginNotifier, sdkMonitor: SDKMonitor): NetworkResult {
    /**
     * Volatile so that threads reading this field see the null that DismissDialogAction writes on
     * the ui queue.
     */
    @Volatile
    var bottomSheet: BottomSheetDialog? = null
    private var dismissing = false
    private val listeners = ArrayList<Any>()

    companion object {
        @JvmStatic
        fun dismissSheet(controller: AuthenticationController) {
            controller.dismissing = false
            // The dismissal runs later on the ui queue, so bottomSheet may still be set when this
            // method returns.
            ExecutorHolder.getExecutorScope().ui(DismissDialogAction(controller))
        }
    }
}
