/*
 * Claims the reward for one SNS mission by POSTing its id with the user's identifiers, and passes
 * the decoded SNSMissionRewardResponse to a listener. Unlike the count and info requests, the
 * iconit id and device id are run through SHA1Util.encryptNoLineFeed before they are sent. A
 * caller builds the task with a Handler and a Listener and calls execute with the mission id. The
 * network call is asynchronous, and the outcome comes back as one posted onPostExecute or onError.
 */
package jp.teldera.app_barcodereader.connect.snsmission;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.SNSMissionRewardRequest;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionRewardResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.SHA1Util;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("WeakerAccess")
public class SNSMissionRewardTask {
    //region fields

    private final SNSMissionRewardTask.Listener listener;

    /**
     * Every listener callback is posted here, which moves it off OkHttp's thread onto this
     * handler's Looper.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public SNSMissionRewardTask(
            Handler handler,
            SNSMissionRewardTask.Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(Context context, String snsmissionId) {
        // Validation and request building share one try, so a missing mission id and any
        // build-time exception both end in a posted onError.
        try {
            // A null mission id is rejected before any identifier is read or any request is sent.
            if (snsmissionId == null) {
                throw new Exception("snsmissionId is null");
            }

            String iconitId = User.getInstance().getIconitId();
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            final SNSMissionRewardRequest request = new SNSMissionRewardRequest();
            // The platform value is the fixed string "1".
            request.platform = "1";
            // Both identifiers go out only in their SHA1Util.encryptNoLineFeed form, never as read
            // from User or PointMissionManager.
            request.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            request.deviceId = SHA1Util.encryptNoLineFeed(deviceId);
            // The mission id is sent exactly as the caller passed it.
            request.snsmissionId = snsmissionId;

            String json = JSON.encode(request);
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_SNSMISSION_REWARD)
                    .post(body)
                    .build();

            // A new default client is created for each call; the callbacks run on an OkHttp thread
            // after execute has returned.
            new OkHttpClient().newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Connection or timeout failures surface only as onError.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // data remains null if there is no body or reading it fails; the body
                            // is closed in both cases.
                            byte[] data = null;
                            try (ResponseBody responseBody = response.body()) {
                                if (responseBody != null) {
                                    data = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Without bytes the call ends here with an error.
                            if (data == null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            try {
                                // The platform default charset is used to turn the bytes into
                                // text.
                                final String jsonString = new String(data);
                                // A decode exception is caught below and leads to onError, and so
                                // does a null result.
                                final SNSMissionRewardResponse resp = JSON.decode(jsonString, SNSMissionRewardResponse.class);
                                if (resp != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(resp);
                                        }
                                    });
                                    // The early return keeps the fallback onError from firing as
                                    // well.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only after a failed or null decode.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Even a rejected mission id is reported through the handler, never synchronously from
            // execute.
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }

    //endregion


    //region inner class

    /**
     * listener
     */
    public interface Listener {
        /**
         * async task onPostExecute
         */
        void onPostExecute(SNSMissionRewardResponse response);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
