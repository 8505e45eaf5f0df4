/*
 * Handles a successful init reply by parsing the JSON into an InitResponse and passing it first to
 * BackendClient.handleInitResponse, then to BackendClient.handleBundles. The options given to the
 * constructor supply the wrapper passed to the init handling.
 */
package io.privonor.core.net;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.privonor.sdk.PlaytimeOptions;

import org.json.JSONObject;

public final class PlaytimeResponseCallback extends BackendResponseHandler {
    public final PlaytimeOptions options;

    public final BackendClient owner;

    public final Context context;

    public PlaytimeResponseCallback(@NonNull final BackendClient owner, @NonNull final Context context, @Nullable final PlaytimeOptions options) {
        super();
        this.owner = owner;
        this.context = context;
        this.options = options;
    }

    @Override
    public final void handleJsonObject(@NonNull JSONObject json) {
        // Both handlers receive the same parsed InitResponse, and the init handling runs before
        // the bundle handling.
        InitResponse initResponse = new InitResponse(json);
        BackendClient.handleInitResponse(owner, context, initResponse, 1, true, options.getWrapper());
        BackendClient.handleBundles(owner, context, initResponse);
    }

    @Override
    public final void handleError(@NonNull final HttpStatusException exception) {
        super.handleError(exception);
        throw null;
    }
}
