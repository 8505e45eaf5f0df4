/*
 * Logs when the bound service connects or disconnects; neither callback stores the binder or acts
 * on the component name.
 */
package io.privonor.core.net;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class PlaytimeServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logMessage("Privonor Service Connected");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // A disconnection is logged at warning level.
        Logger.log("w", "Playtime", "Privonor Service Disconnected", null);
    }
}
