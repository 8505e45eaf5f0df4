package io.privonor.core.net;

import android.content.Context;

/**
 * Plain pairing of client and context, with no null checks.
 */
public final class ClientContext {

    public final BackendClient client;
    public final Context context;

    public ClientContext(BackendClient client, Context context) {
        this.client = client;
        this.context = context;
    }
}
