/*
 * Dismisses the controller's bottom sheet, if set, then clears the reference.
 */
package io.privonor.core.net

internal class DismissDialogAction(private val controller: AuthenticationController): Function0<Unit> {
    override fun invoke() {
        controller.bottomSheet?.dismiss()
        controller.bottomSheet = null
    }
}
