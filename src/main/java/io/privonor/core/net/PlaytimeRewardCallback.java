/*
 * Adapts backend responses for a playtime reward request into calls on a PlaytimeRewardListener.
 * Only a JSON object counts as success. Array and raw string responses are logged and reported as
 * errors, each with its own error code. When the listener is null, every handler only logs.
 */
package io.privonor.core.net;

import io.privonor.sdk.custom.PlaytimeRewardListener;
import io.privonor.sdk.custom.PlaytimeRewardResponse;
import io.privonor.sdk.custom.PlaytimeRewardResponseError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaytimeRewardCallback extends BackendResponseHandler {

    public final PlaytimeRewardListener playtimeRewardListener;

    public PlaytimeRewardCallback(PlaytimeRewardListener callback) {
        playtimeRewardListener = callback;
    }

    @Override
    public final void handleJsonArray(JSONArray jsonResult) {
        Logger.log("w", "PrivonorBackend", "Received a JSON array response \"" + jsonResult + "\" where a JSON object was expected", null);
        if (null != playtimeRewardListener)
            playtimeRewardListener.onUserReceivesRewardError(new PlaytimeRewardResponseError(ErrorCode.UNEXPECTED_JSON_ARRAY.getErrorInfo()));
    }

    @Override
    public final void handleJsonObject(JSONObject jsonObject) {
        Logger.log("d", "PrivonorBackend", "JSONObject " + jsonObject, null);
        if (null != playtimeRewardListener) {
            try {
                // A JSONException thrown while building the response becomes an
                // UNEXPECTED_SERVER_RESPONSE error instead of a success call.
                PlaytimeRewardResponse playtimeRewardResponse = new PlaytimeRewardResponse(jsonObject);
                playtimeRewardListener.onUserReceivesReward(playtimeRewardResponse);
            } catch (JSONException jsonException) {
                playtimeRewardListener.onUserReceivesRewardError(new PlaytimeRewardResponseError(ErrorCode.UNEXPECTED_SERVER_RESPONSE.getErrorInfo()));
            }
        }
    }

    @Override
    public final void handleString(String response) {
        Logger.log("w", "PrivonorBackend", "Received a raw string response \"" + response + "\" where a JSON object was expected", null);
        if (null != playtimeRewardListener)
            playtimeRewardListener.onUserReceivesRewardError(new PlaytimeRewardResponseError(ErrorCode.UNEXPECTED_STRING.getErrorInfo()));

    }

    @Override
    public final void handleError(HttpStatusException e) {
        // The listener is told only when the parent handler throws a BackendException. If
        // super.handleError returns normally, nothing is reported.
        try {
            super.handleError(e);
        } catch (BackendException backendException) {
            if (null != playtimeRewardListener) {
                int statusCode = backendException.statusCode;
                // HttpErrorMapper maps the status code and exception into the error info handed to
                // the listener.
                CampaignErrorInfo playtimeErrorInfo = HttpErrorMapper.mapHttpError(statusCode, backendException);
                playtimeRewardListener.onUserReceivesRewardError(new PlaytimeRewardResponseError(playtimeErrorInfo));
            }
        }
    }

}
