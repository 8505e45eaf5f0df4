/*
 * Calls onInitialisationFinished on the init listener, if one is registered.
 */
package io.privonor.core.net

import kotlin.Unit

object InitFinishedNotifier : () -> Unit {
    override fun invoke() {
        SdkStateHolder.initListener?.onInitialisationFinished()
    }
}
