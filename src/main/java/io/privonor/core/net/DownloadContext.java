package io.privonor.core.net;

import android.content.Context;

/**
 * Where a bundle download reports its progress: the client whose settings record it, and the
 * context the progress broadcasts go out through.
 */
public final class DownloadContext {
    public final BackendClient holder;
    public final Context context;

    public DownloadContext(BackendClient holder, Context context) {
        this.holder = holder;
        this.context = context;
    }
}
