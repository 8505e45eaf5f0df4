package jp.obnotia.sscore.vamp.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;

/**
 * Requests made while one for the same URL is in flight only add listeners and send nothing; each waiting listener
 * is keyed by URL.
 */
public final class SSCoreHttpAggregation extends SSCoreHttpClient {

    public final SSCoreHttpClient client;
    /**
     * All bookkeeping runs on this single thread, so the listener map is changed from one thread
     * at a time here.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final HashMap<String, List<OnRequestCompleteListener>> pendingListeners
            = new HashMap<>();

    public final Optional<SSCoreLogger> logger;

    public boolean requesting = false;

    private final Set<String> inFlight = new HashSet<>();

    /**
     * [ja] SSCoreHttpAggregationを生成します。
     * <p>
     * [en] Generate a SSCoreHttpAggregation.
     * @param client [ja] HTTPクライアント [en] HTTP client
     */
    public SSCoreHttpAggregation(@NonNull SSCoreHttpClient client) {
        this(client, 0);
    }

    /**
     * [ja] SSCoreHttpAggregationを生成します。
     * <p>
     * [en] Generate a SSCoreHttpAggregation.
     * @param client     [ja] HTTPクライアント [en] HTTP client
     */
    public SSCoreHttpAggregation(@NonNull SSCoreHttpClient client, int logLevel) {
        this.client = client;
        // The logger is always empty, so the debug calls do nothing whatever logLevel is.
        this.logger = Optional.of(null);
    }

    @Override
    public final void sendRequest(@NonNull SSCoreHttpRequest request, @Nullable OnRequestCompleteListener listener) {
        executor.submit(() -> {
            logger.ifPresent(l -> l.debug("Requesting " + request.url));
            if (listener != null) {
                List<OnRequestCompleteListener> listeners = pendingListeners.get(request.url.toString());
                if (listeners == null) {
                    listeners = new ArrayList<>();
                    pendingListeners.put(request.url.toString(), listeners);
                }
                listeners.add(listener);
            }

            // A request made while another for the same URL is in flight is not sent again; its
            // listener waits under its URL.
            if (!inFlight.add(request.url.toString())) {
                logger.ifPresent(l -> l.debug("Already requesting " + request.url));
                return;
            }
            requesting = true;
            // This callback is handed back to the executor, so requesting and the map are only
            // touched from there.
            client.sendRequest(request, result -> executor.submit(() -> {
                logger.ifPresent(l -> l.debug("Request finished " + request.url));
                inFlight.remove(request.url.toString());
                requesting = !inFlight.isEmpty();

                if (!pendingListeners.containsKey(request.url.toString())) {
                    logger.ifPresent(l -> l.debug("No listener for " + request.url));
                    return;
                }

                final List<OnRequestCompleteListener> listeners = pendingListeners.get(request.url.toString());
                if (listeners == null) {
                    return;
                }
                for (OnRequestCompleteListener l : listeners) {
                    l.onRequestComplete(result);
                }
                // The entry is removed after notifying, so listeners added later wait for the next
                // request to that URL.
                pendingListeners.remove(request.url.toString());
            }));
        });
    }
}
