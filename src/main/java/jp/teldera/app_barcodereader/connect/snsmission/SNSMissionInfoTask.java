/*
 * Fetches the list of SNS missions from the server and delivers it to a listener, sorted by each
 * entry's position. It sends the same request type and fields as the count call: a fixed platform,
 * the device id and the iconit id, POSTed as JSON. The reply is decoded as an array of
 * SNSMissionInfoResponse. execute queues the call on OkHttp and returns at once, and the result or
 * an error is later posted through the caller's Handler.
 */
package jp.teldera.app_barcodereader.connect.snsmission;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.SNSMissionInfoRequest;
import jp.teldera.app_barcodereader.model.json.response.SNSMissionInfoResponse;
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
public class SNSMissionInfoTask {
    //region fields

    private final SNSMissionInfoTask.Listener listener;

    /**
     * Listener calls go through this handler so they run on its Looper thread, not on the network
     * thread.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public SNSMissionInfoTask(
            Handler handler,
            SNSMissionInfoTask.Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(Context context) {
        // A failure while building or queuing the request is caught at the end of execute and
        // turned into a posted onError.
        try {
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);
            final SNSMissionInfoRequest request = new SNSMissionInfoRequest();
            // The platform is hard-coded to "1".
            request.platform = "1";
            request.deviceId = deviceId;
            request.iconitId = User.getInstance().getIconitId();

            // JSONIC writes the request's public fields out as the JSON body.
            String json = JSON.encode(request);
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_SNSMISSION_INFO)
                    .post(body)
                    .build();

            // Each execute builds its own client with default settings; the callbacks fire on an
            // OkHttp worker thread after enqueue returns.
            new OkHttpClient().newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Any IOException from the transport is reduced to onError; the
                            // listener gets no detail.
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
                            // data is left null when the body is missing or cannot be read, and
                            // the body is closed either way.
                            byte[] data = null;
                            try (ResponseBody responseBody = response.body()) {
                                if (responseBody != null) {
                                    data = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A missing or unreadable body ends the call with onError.
                            if (data == null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            try {
                                // The bytes are turned into text with the platform default
                                // charset.
                                final String jsonString = new String(data);
                                // The reply must be a JSON array; an object or bad JSON throws and
                                // falls through to onError below.
                                final SNSMissionInfoResponse[] resp = JSON.decode(jsonString, SNSMissionInfoResponse[].class);
                                // The array is sorted in place on the worker thread before
                                // posting, so the listener sees ascending positions. For example,
                                // entries with positions 3, 1, 2 arrive as 1, 2, 3. Arrays.sort on
                                // objects is stable, so entries with equal positions keep the
                                // server's order.
                                if (resp != null) {
                                    // order missions by their position
                                    Arrays.sort(resp, (e1, e2) -> e1.position - e2.position);
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(resp);
                                        }
                                    });
                                    // Returning prevents the fallback onError after a successful
                                    // delivery.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs only when decoding threw or returned null.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Posted rather than called directly, so the listener is always invoked later on the
            // handler thread.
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
        void onPostExecute(SNSMissionInfoResponse[] response);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
