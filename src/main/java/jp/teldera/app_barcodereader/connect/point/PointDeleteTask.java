/*
 * Posts the given iconitId to the point-deletion endpoint as JSON and reports the decoded reply
 * through a Listener on the Handler's thread. The id comes from the caller, not from User. Inside
 * onResponse, read errors and a missing body are routed through onFailure, so these error paths
 * converge on one posted onError.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PointDeleteRequest;
import jp.teldera.app_barcodereader.model.json.response.PointDeleteResponse;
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
 * ポイント削除APIのコネクタ
 */
public class PointDeleteTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Receives a non-null decoded reply and is called on the handler's thread.
         */
        void onPostExecute(PointDeleteResponse response);

        void onError();
    }

    /**
     * Must be non-null, because all results and errors are delivered by posting to it.
     */
    private final Handler handler;
    /**
     * May be null, in which case results are dropped without notice.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointDeleteTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute(String iconitId) {
        try{
            final PointDeleteRequest requestBody = new PointDeleteRequest();
            // The body holds only the value returned by encryptNoLineFeed, not the iconitId as
            // passed in.
            requestBody.iconitId = SHA1Util.encryptNoLineFeed(iconitId);

            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            final RequestBody requestBodyJson = RequestBody.create(JSON.encode(requestBody), MEDIA_TYPE);

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_POINT_DELETE)
                    .post(requestBodyJson)
                    .build();
            // A fresh client with a 60-second connect timeout is built for each call. enqueue runs
            // the request off the calling thread.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] data;
                    try (ResponseBody body = response.body()) {
                        data = body != null ? body.bytes() : null;
                    } catch (IOException e) {
                        // Reusing onFailure keeps a single onError path. The return stops the
                        // decoding below from running with no data.
                        onFailure(call, e);
                        return;
                    }
                    if (data == null) {
                        // A null body is turned into an IOException so it takes the same onFailure
                        // route.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    try {
                        // Success depends only on decoding, and a non-null result is posted
                        // whatever the HTTP status. Anything else reaches the onError post below.
                        final PointDeleteResponse result = JSON.decode(new String(data), PointDeleteResponse.class);
                        if (result != null) {
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(result);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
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
        }catch(Exception e){
            // Request-building failures on the calling thread also arrive asynchronously through
            // the handler, never as an exception.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
