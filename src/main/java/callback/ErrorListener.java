package callback;

import app.errors.legacy.LegacyException;

/**
 * Receives the failure of an ad SDK request, under the request's id.
 */
public interface ErrorListener {
    void onAdSDKErrorResponse(String requestId, LegacyException exception);
}
