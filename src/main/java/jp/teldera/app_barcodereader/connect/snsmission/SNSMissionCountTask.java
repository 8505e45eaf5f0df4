/*
 * Sends one POST to the SNS mission count endpoint and hands the decoded SNSMissionCountResponse
 * to a listener. The request body is JSON built from a fixed platform value, the device id from
 * PointMissionManager and the iconit id from User. Callers build the task with a Handler and a
 * Listener, then call execute. The request runs asynchronously on OkHttp, and every outcome ends
 * by posting either onPostExecute or onError through the handler.
 */
package jp.teldera.app_barcodereader.connect.snsmission;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.SNSMissionInfoRequest;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionCountResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.user.User;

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
public class SNSMissionCountTask {
    //region fields

    private final SNSMissionCountTask.Listener listener;

    /**
     * Every listener call is posted through this handler, so callbacks run on the handler's Looper
     * thread rather than on OkHttp's worker thread.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public SNSMissionCountTask(
            Handler handler,
            SNSMissionCountTask.Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(Context context) {
        // Anything thrown while the request is being built, before it is queued, is caught at the
        // bottom and reported as onError.
        try {
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);
            final SNSMissionInfoRequest request = new SNSMissionInfoRequest();
            // The platform field is always the literal "1" in this request.
            request.platform = "1";
            request.deviceId = deviceId;
            request.iconitId = User.getInstance().getIconitId();

            // JSONIC serializes the request object's fields into the JSON text that becomes the
            // POST body.
            String json = JSON.encode(request);
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_SNSMISSION_COUNT)
                    .post(body)
                    .build();

            // A fresh client with default timeouts is created for each execute; enqueue returns at
            // once, and the callbacks below run later on an OkHttp thread.
            new OkHttpClient().newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // A transport failure such as no connection or a timeout reaches the
                            // listener only as onError; the exception itself is dropped.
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
                            // data stays null if the body is absent or reading it throws;
                            // try-with-resources closes the body in both cases.
                            byte[] data = null;
                            try (ResponseBody responseBody = response.body()) {
                                if (responseBody != null) {
                                    data = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // With no bytes there is nothing to decode, so the task reports an
                            // error and stops here.
                            if (data == null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            try {
                                // new String(byte[]) decodes with the platform default charset.
                                final String jsonString = new String(data);
                                // Malformed JSON throws, and the catch below falls through to
                                // onError; a null decode result falls through the same way.
                                final SNSMissionCountResponse resp = JSON.decode(jsonString, SNSMissionCountResponse.class);
                                if (resp != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(resp);
                                        }
                                    });
                                    // Returning here keeps the trailing onError post from also
                                    // firing after a successful result.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached only when decoding threw or produced null.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Even a synchronous failure is posted rather than called directly, so the listener
            // never runs inside execute itself.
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
        void onPostExecute(SNSMissionCountResponse response);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
