/*
 * Ignores the LoginFinish value and simply runs the success callback.
 */
package io.privonor.core.net

import io.privonor.passkey.LoginFinish
import kotlin.Unit

class LoginFinishHandler(val callback: LoginSuccessAction) : (LoginFinish) -> Unit {
    override fun invoke(finish: LoginFinish) {
        callback()
    }

}
