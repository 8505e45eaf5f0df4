package io.privonor.core.net;

import io.privonor.sdk.internal.PrivonorActivity;

public final class TrackingLinkLoadedNotifier implements Runnable {

    public final String link;
    public final PrivonorActivity activity;

    public TrackingLinkLoadedNotifier(PrivonorActivity activity, String link) {
        this.link = link;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The guard makes this a no-op when the page has not defined onTrackingLinkLoaded.
        String code = "document.onTrackingLinkLoaded && document.onTrackingLinkLoaded('" + escapeForJs(link) + "');";
        activity.runJavascript(code);
    }

    // Escapes the value so it stays inside the single-quoted JavaScript string literal.
    private static String escapeForJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes must be escaped first, or the backslashes added for quotes would be doubled.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
