/*
 * Reports the result of automatic SDK initialisation. Success sets the shared initialized flag,
 * while failure is only logged and leaves the flag unchanged.
 */
package io.privonor.core.net;

import io.privonor.sdk.PlaytimeInitialisationListener;

public final class StartupInitListener implements PlaytimeInitialisationListener {
    @Override
    public final void onInitialisationFinished() {
        Logger.log("i", "StartupInitializer", "Playtime auto init is done", null);
        SdkStateHolder.initialized.set(true);
    }

    @Override
    public final void onInitialisationError(Exception e) {
        Logger.logError("StartupInitializer", "Playtime auto init is failed", e);
    }
}
