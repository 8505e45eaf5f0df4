/*
 * Resolves the current and result stamp rally event ids, reusing the copy cached in
 * StamprallyManager when possible. For a logged-in user whose cached info was stored on today's
 * calendar date, the cached ids are returned without any request. Otherwise it GETs the info
 * endpoint, maps empty ids to null, stores them through the manager, and returns them. The
 * listener always gets onPreExecute first, then onPostExecute or onError, all posted through one
 * Handler.
 */
package jp.teldera.app_barcodereader.connect.stamprally;

import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.StamprallyInfoResponse;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GetStamprallyInfoTask {
    //region fields

    private final Listener listener;

    /**
     * All listener callbacks go through this handler; since they are posted in order to the same
     * queue, onPreExecute runs before the later result.
     */
    private final Handler handler;

    //endregion


    //region constructor

    public GetStamprallyInfoTask(
            Handler handler,
            Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    //endregion


    //region methods

    public void execute(boolean isLogin) {
        // Any exception thrown before the call is queued, including one from the cache lookup,
        // ends in a posted onError.
        try {
            // onPreExecute is posted before anything else, so it fires even when the cached path
            // returns without a network call.
            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });
            // Only logged-in callers may use the cache; when isLogin is false the info is always
            // fetched.
            if (isLogin) {
                StamprallyManager manager = StamprallyManager.getInstance();
                final long infoTimestamp = manager.getInfoTimestamp();
                // A timestamp of zero or less is treated as nothing cached.
                if (infoTimestamp > 0) {
                    // reuse the cached info when it was fetched today
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    // Formatting both times as yyyyMMdd in the default time zone tests whether
                    // they fall on the same calendar day, not whether they are within 24 hours.
                    // Info cached at 23:50 and checked at 00:10 the next day gives different
                    // strings, so it is fetched again. Info cached at 00:05 and checked at 23:55
                    // the same day matches, so the cache is used.
                    if (format.format(new Date()).equals(format.format(new Date(infoTimestamp)))) {
                        final String eventId = manager.getEventId();
                        final String resultId = manager.getResultId();
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onPostExecute(eventId, resultId);
                            }
                        });
                        // Returning here skips the network request entirely.
                        return;
                    }
                }
            }

            Request okHttpRequest = new Request.Builder()
                    .url(ConnectConfig.URL_STAMPRALLY_INFO)
                    .get()
                    .build();

            // The connect timeout is raised to 60 seconds; the other timeouts keep OkHttp's
            // defaults.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            httpClient.newCall(okHttpRequest)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Transport failures are reported only as onError.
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
                            try (ResponseBody responseBody = response.body()) {
                                // Only a successful HTTP status with a body yields bytes; any
                                // other status leaves data null and leads to onError.
                                if (response.isSuccessful() && responseBody != null) {
                                    data = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (data == null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            try {
                                // The bytes become text using the platform default charset.
                                final String jsonString = new String(data);
                                final StamprallyInfoResponse resp = JSON.decode(jsonString, StamprallyInfoResponse.class);
                                if (resp != null) {
                                    // An empty id from the server is passed on as null, so callers
                                    // and the stored state treat empty and missing the same way.
                                    final String eventId = "".equals(resp.currentEventId) ? null : resp.currentEventId;
                                    final String resultId = "".equals(resp.resultEventId) ? null : resp.resultEventId;

                                    // If storing or saving throws, the error is only logged and
                                    // the fetched ids are still delivered.
                                    try {
                                        // setInfo runs before save, so save persists the ids just
                                        // set.
                                        StamprallyManager.getInstance().setInfo(eventId, resultId);
                                        StamprallyManager.getInstance().save();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(eventId, resultId);
                                        }
                                    });
                                    // Returning here keeps the fallback onError from also being
                                    // posted.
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
        void onPostExecute(String eventId, String resultId);

        /**
         * async task onError
         */
        void onError();
    }

    //endregion
}
