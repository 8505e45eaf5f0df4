/*
 * Shows the login bottom sheet and records that it was shown.
 */
package io.privonor.core.net

import android.app.Activity

import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheet
import io.privonor.utils.widget.bottomsheet.PrivonorBottomSheetParam

internal class PlaytimeLoginScreenAction(
    private val host: AuthenticationController,
    private val activity: Activity,
    private val bottomSheetParam: PrivonorBottomSheetParam
) : () -> Unit {

    override fun invoke() {
        // The sheet is stored on the host so that other code holding the host can reach it later.
        host.bottomSheet = PrivonorBottomSheet.show(activity, bottomSheetParam)

        // The event is sent only after the sheet has been shown, with USER as its source.
        val event = PlaytimeEvent2(
            name = "playtime_login_screen_shown",
            source = EventSource.USER
        )
        host.eventManager.sendEvent(activity, event)
    }
}
