/*
 * Fetches collaboration-campaign info with a GET request whose query string carries the user's id
 * and the event id. It then hands the decoded result string to a listener by posting to a supplied
 * Handler. execute checks the id, posts onPreExecute, builds the URL from the configured base and
 * enqueues the request with OkHttp. The callback decodes the body with JSONIC into
 * CollaboCampaignInfoResponse. Success posts onPostExecute with its result, while a network
 * failure, a decode exception or a null decode posts onError.
 */
package jp.teldera.app_barcodereader.connect.collabo;

import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.CollaboCampaignInfoResponse;
import jp.teldera.app_barcodereader.model.user.User;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * コラボキャンペーンAPI 情報取得API 実行所
 */
public class CollaboCampaignInfoTask {

    private static final String BASE_URL = ConnectConfig.URL_COLLABO_CAMPAIGN_INFO;

    private final Handler handler;
    /**
     * This may be null, since every callback checks it first; a task with no listener still sends
     * the request.
     */
    private final Listener listener;

    public interface Listener {
        void onPreExecute();
        void onPostExecute(String strResult);
        void onError();
    }

    public CollaboCampaignInfoTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    public void execute(final String inputEventId) {
        try {
            if(inputEventId == null) {
                throw new Exception("eventId is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });

            // HttpUrl.parse returns null for a base that is not a valid http or https URL. That is
            // turned into an exception so the outer catch posts onError, after onPreExecute has
            // already been posted.
            HttpUrl urlParsed = HttpUrl.parse(BASE_URL);
            if (urlParsed == null) {
                throw new Exception("invalid baseUrl");
            }

            // API実行
            HttpUrl newUrl = urlParsed.newBuilder()
                    .addQueryParameter("iconitId", User.getInstance().getIconitId())
                    .addQueryParameter("eventId", inputEventId)
                    .build();

            // newUrl already carries both ids as percent-encoded query parameters, so this GET
            // needs no body.
            Request request = new Request.Builder()
                    .url(newUrl)
                    .get()
                    .build();

            new OkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            data = responseBody.bytes();
                        }
                    }
                    if (data == null) {
                        throw(new IOException("response data is null"));
                    }
                    // new String(data) uses the platform default charset, which is UTF-8 on
                    // Android. A malformed body makes JSON.decode throw into the catch below.
                    try {
                        // net.arnx.jsonic でデコード
                        final CollaboCampaignInfoResponse decodedResponse = JSON.decode(new String(data), CollaboCampaignInfoResponse.class);

                        if (decodedResponse != null) {
                            // 処理結果
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(decodedResponse.result);
                                }
                            });
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This is reached only when decoding threw or returned null.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    // onFailure covers connection errors, timeouts and cancellation, where there
                    // is no body to decode.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }
}
