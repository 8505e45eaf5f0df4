/*
 * Default callbacks for backend replies. The three success handlers only log the JSON array, JSON
 * object or string at debug level, and subclasses override them. handleError maps an HTTP error to
 * a BackendException, and for some codes it first records a flag in the shared config storage.
 */
package io.privonor.core.net;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendResponseHandler {
    public void handleJsonArray(JSONArray jsonArray) {
        Logger.log("d", "PrivonorBackend", "JSONArray " + jsonArray, null);
    }

    public void handleJsonObject(JSONObject jsonObject) {
        Logger.log("d", "PrivonorBackend", "JSONObject " + jsonObject, null);
    }

    public void handleString(String response) {
        Logger.log("d", "PrivonorBackend", "String " + response, null);
    }

    /**
     * Always throws a {@link BackendException} describing the error.
     */
    public void handleError(HttpStatusException error) {
        Logger.log("w", "PrivonorBackend", "Received error: " + error.code + "  " + error.getMessage(), error);

        ConfigStorage settings = ServiceLocator.configStore.getValue();

        ErrorResponse errorResponse = null;

        switch (error.code) {
            // For 406, the "m" setting is set to 1 before throwing.
            case 406:
                settings.put("m", 1);
                throw new BackendException("Not available for this user", 406);
            case 403:
                try {
                    // A missing or unparsable error body leaves errorResponse null, so the generic
                    // 403 message is kept.
                    errorResponse = ErrorResponseParser.parseError(error.errorBody.getBytes());
                } catch (Exception e) {
                    /*no-op*/
                }
                String message = "Invalid api key or disabled SDK";
                if (errorResponse != null) {
                    if (errorResponse.error.equals("SDKHash is incorrect")) {
                        message = "Mismatched App ID and SDK hash";
                    }
                }
                // The "w" flag is stored for both 403 messages.
                settings.put("w", true);
                throw new BackendException(message, 403);
            // -998 is rethrown under status code 806 and keeps the original message and cause;
            // every other code passes through as it is.
            case -998:
                throw new BackendException(806, error.getMessage(), error.getCause());
            default:
                throw new BackendException(error.code, error.getMessage(), error.getCause());
        }
    }

}
