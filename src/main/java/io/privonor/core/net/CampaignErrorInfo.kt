package io.privonor.core.net

import io.privonor.sdk.PlaytimeException

/**
 * A campaign or server error as the publisher hears it.
 */
class CampaignErrorInfo : PlaytimeException {
    constructor(cause: Exception?, message: String?) : super(message, cause)

    constructor(message: String?) : super(message, null)
}
