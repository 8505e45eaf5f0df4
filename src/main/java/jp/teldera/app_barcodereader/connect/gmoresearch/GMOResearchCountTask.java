/*
 * Fetches the survey count with a GET to a URL supplied by GMOResearchFragment and decodes the
 * JSON reply into a GMOResearchCountResponse. execute resolves the URL and enqueues the request on
 * the caller's thread. OkHttp's worker thread then reads and decodes the reply, and the result or
 * error is posted through the Handler to the Listener. A missing URL, a network failure, an
 * unreadable body and undecodable JSON all end in onError.
 */
package jp.teldera.app_barcodereader.connect.gmoresearch;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.fragment.GMOResearchFragment;
import jp.teldera.app_barcodereader.model.json.response.GMOResearchCountResponse;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GMOResearchCountTask {
    private final Handler handler;
    private final Listener listener;
    public GMOResearchCountTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }
    public void execute(final Context context) {
        try {
            String url = GMOResearchFragment.getSurveyCountUrl(context);
            // A null URL is turned into an exception, so the outer catch reports it through
            // onError and no request is sent.
            if (url == null)
                throw new Exception("url is null");

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Built anew for each call; only the connect timeout differs from OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS) // タイムアウト
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // A read error goes straight to onFailure, which posts onError; the body is
                    // closed by try-with-resources either way.
                    try (ResponseBody respBody = response.body()) {
                        if (respBody != null) {
                            data = respBody.bytes();
                        }
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (data == null) {
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // Non-2xx replies are not filtered out: their body is decoded like any
                        // other, and only a null model or a decode exception becomes an error.
                        GMOResearchCountResponse responseModel = JSON.decode(new String(data), GMOResearchCountResponse.class);
                        if (responseModel != null) {
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(responseModel);
                                }
                            });
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached when decoding returned null or threw.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
        } catch (Exception ex) {
            // Covers the null-URL exception above and any failure while building or enqueueing the
            // request.
            ex.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Both callbacks run on the handler's Looper thread.
     */
    public interface Listener {
        void onPostExecute(GMOResearchCountResponse response);
        void onError();
    }
}
