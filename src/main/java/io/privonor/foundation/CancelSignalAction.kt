/*
 * Cancels the CancellationSignal first, then reports a PasskeyException with the message "User
 * canceled." to onCancel.
 */
package io.privonor.foundation

import android.os.CancellationSignal
import io.privonor.passkey.PasskeyException

class CancelSignalAction(
    val signal: CancellationSignal,
    val onCancel: (PasskeyException) -> Unit,
) : () -> Unit {
    override fun invoke() {
        signal.cancel()
        onCancel.invoke(PasskeyException(message = "User canceled."))
    }
}
