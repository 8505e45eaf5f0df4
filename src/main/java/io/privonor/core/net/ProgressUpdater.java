/*
 * Runnable that applies one progress snapshot to the activity's progress bar, switching the bar to
 * determinate mode with total as its maximum. When progress equals total and the "ba" setting is
 * not true, it prepares the web view and loads the web bundle. If loading throws, it logs the
 * error and finishes the activity.
 */
package io.privonor.core.net;

import android.content.Context;

public final class ProgressUpdater implements Runnable {

    public final Context context;

    public final ProgressListener listener;

    public final long progress;
    public final long total;

    public ProgressUpdater(ProgressListener listener, long total, long progress, Context context) {
        this.listener = listener;
        this.total = total;
        this.progress = progress;
        this.context = context;
    }

    @Override
    public final void run() {
        listener.activity.progressBar.setIndeterminate(false);
        listener.activity.progressBar.setMax((int) total);
        listener.activity.progressBar.setProgress((int) progress);
        if (progress == total) {
            // When "ba" is absent, the default of false lets the load go ahead.
            if (!listener.activity.settings.get("ba", Boolean.class, false)) {
                listener.activity.prepareWebView();
                try {
                    listener.activity.loadWebBundle(context);
                } catch (Exception e) {
                    Logger.logError("PrivonorActivity", "Exception while loading web bundle", e);
                    Logger.logMessage("Device error while loading offerwall");
                    listener.activity.finish();
                }
            }
        }
    }
}
