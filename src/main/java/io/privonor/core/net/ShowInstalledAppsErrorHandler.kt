/*
 * Adapts an exception callback to the deep-link listener by wrapping each exception in a
 * PlaytimeResponseError and passing it to onError.
 */
package io.privonor.core.net

import io.privonor.sdk.studio.PlaytimeResponseError

class ShowInstalledAppsErrorHandler(private val callback: DeeplinkListenerWrapper) :
    Function1<Exception, Unit> {
    override fun invoke(error: Exception) {
        callback.onError(PlaytimeResponseError(error))
    }
}
