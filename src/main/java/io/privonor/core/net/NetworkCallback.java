package io.privonor.core.net;

/**
 * Callback that receives either a successful ApiResponse or the exception that ended the call.
 */
public interface NetworkCallback {
    void onSuccess(ApiResponse apiResponse);
    void onError(Exception e);
}
