/*
 * Posts a product review (JAN code, score and text) as JSON to the configured reviews endpoint. It
 * reports the server's result and error code, or a failure, to a Listener. The user's iconitId is
 * not sent as stored but passed through SHA1Util.encrypt first. execute builds and enqueues the
 * request, and OkHttp's callback decodes the reply on a worker thread. Listener calls are posted
 * through the Handler.
 */
package jp.teldera.app_barcodereader.connect.monotalk;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.MonotalkReviewsRequest;
import jp.teldera.app_barcodereader.model.json.response.MonotalkReviewsResponse;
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

/**
 * 商品レビュー投稿タスククラス
 */
public class PostReviewsTask {

    /**
     * onPostExecute hands over Result and Errcode exactly as decoded, so a rejection reported by
     * the server arrives here, not through onError. onError only covers setup, network,
     * unreadable-body and decode failures.
     */
    public interface Listener {
        void onPostExecute(String result, String errcode);
        void onError();
    }

    private final Handler handler;
    private final Listener listener;

    public PostReviewsTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * score and reviews are copied into the request without range or null checks. Only a null
     * jancode is rejected, by throwing into the catch at the end, so onError is posted and nothing
     * is sent.
     */
    public void execute(String jancode, int score, String reviews) {

        try {
            if (jancode == null) {
                throw new Exception("jancode is null");
            }
            MonotalkReviewsRequest post = new MonotalkReviewsRequest();
            // If getIconitId or SHA1Util.encrypt throws, the catch at the end of execute reports
            // it as onError.
            post.iconitid = SHA1Util.encrypt(User.getInstance().getIconitId());
            post.jancode = jancode;
            post.score = score;
            post.reviews = reviews;
            // The request object is serialized with JSONIC and sent with a UTF-8 JSON content
            // type.
            RequestBody requestBody =
                    RequestBody.create(JSON.encode(post),
                            MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(ConnectConfig.URL_MONOTALK_REVIEWS)
                    .post(requestBody)
                    .build();

            // Each call gets its own client with a 60-second connect timeout.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = null;
                    // try-with-resources closes the body on every path. The status code is not
                    // checked, so any readable body is decoded.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            bytes = responseBody.bytes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bytes == null) {
                        // A missing or unreadable body goes to onFailure, which posts onError.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // Text comes from the platform default charset. Malformed JSON is caught
                        // below and ends in onError.
                        MonotalkReviewsResponse s = JSON.decode(new String(bytes), MonotalkReviewsResponse.class);
                        if (s != null) {
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(s.Result, s.Errcode);
                                }
                            });
                            // Returning keeps the fallback onError below from also being posted.
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
            // After enqueueing, the callback does all reporting, so this return skips the onError
            // meant for setup failures.
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        handler.post(() -> {
            if (listener != null) {
                listener.onError();
            }
        });
    }

}
