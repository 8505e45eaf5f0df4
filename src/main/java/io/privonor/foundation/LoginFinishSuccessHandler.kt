/*
 * If a logger exists, logs a trace with the server's finish message, then passes the same
 * LoginFinish unchanged to onSuccess.
 */
package io.privonor.foundation

import io.privonor.passkey.LoginFinish

class LoginFinishSuccessHandler(
    val manager: PasskeyLoginManager,
    val onSuccess: (LoginFinish) -> Unit,
) : (LoginFinish) -> Unit {
    override fun invoke(finish: LoginFinish) {
        manager.logger?.trace("Login finished successfully.")?.withTag(LogTags.LOGIN_TAG)?.withData("Message", finish.message)?.log()
        onSuccess.invoke(finish)
    }
}
