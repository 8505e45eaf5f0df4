/*
 * Task that opens a Playtime Studio campaign from an activity and reports the result to the
 * listener. It checks in a fixed order, empty token, then empty campaign id, then missing terms
 * consent, and reports only the first failure. Otherwise it opens the campaign and calls onOpened.
 */
package io.privonor.core.net

import android.app.Activity
import io.privonor.sdk.PlaytimeException
import io.privonor.sdk.internal.PlaytimeStudioImpl
import io.privonor.sdk.studio.PlaytimeResponseError
import io.privonor.sdk.studio.PlaytimeStudio
import io.privonor.sdk.studio.PlaytimeStudioException

class PlaytimeStudioOpenTask(
    private val activity: Activity,
    private val token: String,
    private val campaignAppId: String,
    private val listener: DeeplinkListenerWrapper,
) : () -> Unit {

    override fun invoke() {
        val impl = PlaytimeStudio.playtimeStudioProvider as PlaytimeStudioImpl
        // Runs before validation, so the readiness work happens even for input that is then
        // rejected.
        impl.ensureReady()
        // Only a stored true counts as consent; the default false and any other value fail the
        // check.
        val tosGiven = configStore.read("i", java.lang.Boolean.TYPE, false) == true
        when {
            token.isEmpty() -> listener.onError(PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_TOKEN.throwable))
            campaignAppId.isEmpty() -> listener.onError(PlaytimeResponseError(PlaytimeStudioException.Errors.MISSING_CAMPAIGN_UUID.throwable))
            !tosGiven -> listener.onError(PlaytimeResponseError(PlaytimeException.Errors.TOS_NOT_GIVEN.throwable))
            else -> {
                try {
                    impl.opener.open(activity, token, campaignAppId)
                    // Reached only if open returned without throwing; a throw goes to onError
                    // instead.
                    listener.onOpened()
                } catch (e: Exception) {
                    listener.onError(PlaytimeResponseError(e))
                }
            }
        }
    }
}
