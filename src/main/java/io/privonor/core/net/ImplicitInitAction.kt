/*
 * Starts SDK initialization of type IMPLICIT with the given options. Success goes to a
 * PlaytimeParamsAction built from the partner apps, options and listener. Errors go to a
 * CampaignErrorAction bound to the provider and listener.
 */
package io.privonor.core.net

import io.privonor.internal.InitType
import io.privonor.sdk.PlaytimeOptions
import io.privonor.sdk.internal.PlaytimePartnerApp
import io.privonor.sdk.internal.PlaytimeStudioImpl
import kotlin.Unit

class ImplicitInitAction(
    val options: PlaytimeOptions,
    val partnerApps: List<PlaytimePartnerApp>,
    val listener: CampaignsListener?,
    val provider: PlaytimeStudioImpl
) : () -> Unit {
    override fun invoke() {
        PlaytimeInitializer.initializeWithCallbacks(
            options,
            InitType.IMPLICIT,
            PlaytimeParamsAction(partnerApps, options, listener),
            CampaignErrorAction(provider, listener)
        )
    }

}
