/*
 * Asks the server whether the user won a given stamp rally event and reports the outcome to a
 * listener as an int code. A null event id is rejected before anything is posted. If
 * StamprallyManager already reports isSendmail, the task returns RESULT_DONE without a request.
 * Otherwise it POSTs the iconit id and event id as JSON and maps the reply's result field to
 * RESULT_HIT or RESULT_LOSE. All callbacks are posted through the caller's Handler.
 */
package jp.teldera.app_barcodereader.connect.stamprally;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.StamprallyResultRequest;
import jp.teldera.app_barcodereader.model.json.response.StamprallyResultResponse;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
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

public class GetStamprallyResultTask {
    //region constants

    public static final int RESULT_DONE = 3;

    /**
     * Sent when the response's result field equals "OK".
     */
    public static final int RESULT_HIT = 1;

    /**
     * Sent for any other result value, including a null one, since "OK".equals(null) is false.
     * RESULT_DONE (3) is sent instead when isSendmail is already true.
     */
    public static final int RESULT_LOSE = 2;

    //endregion


    //region fields

    private final Listener listener;

    /**
     * Callbacks are posted to this handler in call order, so onPreExecute always precedes the
     * outcome on its thread.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public GetStamprallyResultTask(
            Handler handler,
            Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(String eventId) {
        try {
            // The null check comes before onPreExecute is posted, so a null event id produces
            // onError alone, with no onPreExecute.
            if (eventId == null) {
                throw new Exception("eventId is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });
            // When isSendmail is true, no network request is made and the listener receives
            // RESULT_DONE right after onPreExecute.
            if (StamprallyManager.getInstance().isSendmail()) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onPostExecute(RESULT_DONE);
                    }
                });
                return;
            }

            final StamprallyResultRequest request = new StamprallyResultRequest();
            // The iconit id is sent as User returns it, unlike the reward request, which passes
            // ids through SHA1Util first.
            request.iconitId = User.getInstance().getIconitId();
            request.eventId = eventId;

            String json = JSON.encode(request);
            RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_STAMPRALLY_RESULT)
                    .post(body)
                    .build();

            // The connect timeout is 60 seconds; the other timeouts stay at OkHttp's defaults.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            httpClient.newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Any transport IOException is reported only as onError.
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
                            byte[] data = null;
                            // Here an absent body is turned into an IOException inside the try, so
                            // the same catch handles both an unreadable and a missing body.
                            try (ResponseBody responseBody = response.body()) {
                                if (responseBody != null) {
                                    data = responseBody.bytes();
                                }
                                if (data == null) {
                                    throw new IOException("response data is null");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Because this catch posts onError and returns, no separate null
                                // check is needed below.
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            try {
                                // The text is decoded with the platform default charset.
                                final String jsonString = new String(data);
                                final StamprallyResultResponse resp = JSON.decode(jsonString, StamprallyResultResponse.class);
                                if (resp != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            // Only the exact string "OK" counts as a win; every
                                            // other value maps to RESULT_LOSE.
                                            listener.onPostExecute("OK".equals(resp.result) ? RESULT_HIT : RESULT_LOSE);
                                        }
                                    });
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Reached when decoding threw or produced null.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Also covers the null event id thrown at the start of the method.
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
        void onPostExecute(int result);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
