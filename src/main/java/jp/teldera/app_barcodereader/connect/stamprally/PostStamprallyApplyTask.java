/*
 * Submits a stamp rally application for one event by POSTing the user's iconit id and the event id
 * as JSON. The server's result string is passed unchanged to the listener. A null event id is
 * rejected up front with onError alone. Otherwise the listener receives onPreExecute, then
 * onPostExecute or onError, all posted through the Handler given at construction.
 */
package jp.teldera.app_barcodereader.connect.stamprally;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.StamprallyApplyRequest;
import jp.teldera.app_barcodereader.model.json.response.StamprallyApplyResponse;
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

public class PostStamprallyApplyTask {
    //region fields

    private final Listener listener;

    /**
     * Listener calls are posted here in order, so they run on this handler's Looper thread after
     * onPreExecute.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public PostStamprallyApplyTask(
            Handler handler,
            Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(String eventId) {
        // Validation and request building share this try; a failure in either is reported as
        // onError.
        try {
            // Checked before onPreExecute is posted, so a null event id never triggers
            // onPreExecute.
            if (eventId == null) {
                throw new Exception("eventId is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });
            final StamprallyApplyRequest request = new StamprallyApplyRequest();
            // The iconit id is sent as User returns it.
            request.iconitId = User.getInstance().getIconitId();
            request.eventId = eventId;

            String json = JSON.encode(request);
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_STAMPRALLY_APPLY)
                    .post(body)
                    .build();

            // The connect timeout is set to 60 seconds; the rest keep OkHttp's defaults.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            httpClient.newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Network failures reach the listener only as onError.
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
                            // data stays null if the body is missing or cannot be read; the body
                            // is closed either way.
                            byte[] data = null;
                            try (ResponseBody responseBody = response.body()) {
                                if (responseBody != null) {
                                    data = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // No bytes means there is nothing to decode, so the task reports an
                            // error.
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
                                final StamprallyApplyResponse resp = JSON.decode(jsonString, StamprallyApplyResponse.class);
                                if (resp != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            // The raw result string is handed to the listener
                                            // without interpretation; deciding what it means is
                                            // left to the caller.
                                            listener.onPostExecute(resp.result);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached when decoding threw or returned null.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Posted even for a null event id, so the listener is never called from inside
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
         * async task onPreExecute
         */
        void onPreExecute();

        /**
         * async task onPostExecute
         */
        void onPostExecute(String result);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
