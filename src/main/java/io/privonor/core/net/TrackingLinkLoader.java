/*
 * Starts loading a tracking link into a container by queuing a WebViewSession on a shared priority
 * executor. The static handler, executor and timer are created once and shared by every call.
 * Outside the main process nothing is queued; the listener's onError is called with the user ID at
 * once instead.
 */
package io.privonor.core.net;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class TrackingLinkLoader {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final PriorityExecutor executor = new PriorityExecutor(new PriorityBlockingQueue<>(), new NamedThreadFactory());
    /**
     * The timer name includes the name of whichever thread first loads this class.
     */
    public static final Timer waiterTimer = new Timer("privonor-waiter-" + Thread.currentThread().getName());

    public static void loadTrackingLink(@NonNull final String url, @NonNull final FrameLayout container, @NonNull String userId, @Nullable String publisherPackage, @Nullable String subID, @Nullable String triggerActionID, int waitTime, @NonNull final TrackingLinkListener trackingLinkListener) {
        if (!ProcessChecker.isMainProcess()) {
            Logger.log("w", "TLL2", "Tracking Link Loader Started on non-main process.", null);
            trackingLinkListener.onError(userId);
            return;
        }
        // Sessions wait in a PriorityBlockingQueue, so they run in that queue's priority order
        // rather than strictly in the order of the calls.
        executor.execute(new WebViewSession(url, container, userId, publisherPackage, subID, triggerActionID, waitTime, trackingLinkListener));
    }
}
