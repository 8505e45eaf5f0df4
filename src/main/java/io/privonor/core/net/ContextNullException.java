/*
 * Exception for a missing context: the no-argument form carries a fixed message, and the other
 * form wraps a cause with a reason chosen by the caller.
 */
package io.privonor.core.net;

import io.privonor.sdk.PlaytimeException;

public final class ContextNullException extends PlaytimeException {

    public final static int ERROR_CODE = 0;

    public ContextNullException() {
        super("context must not be null", null);
    }


    public ContextNullException(Exception e, String reason) {
        super(reason, e);
    }
}
