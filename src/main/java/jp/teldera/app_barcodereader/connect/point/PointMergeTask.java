/*
 * Posts a merge request that pairs an iconitId with an oldId and reports the decoded
 * PointMergeResponse to a Listener on the Handler's thread. Both ids come from the caller, and
 * each passes through SHA1Util.encryptNoLineFeed before JSONIC serializes the body. A read error
 * leaves the data null, and a null body is routed through onFailure, so both end in a single
 * posted onError.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PointMergeRequest;
import jp.teldera.app_barcodereader.model.json.response.PointMergeResponse;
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
 * ポイントマージAPIのコネクタ
 */
public class PointMergeTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Receives a non-null decoded reply on the handler's thread.
         */
        void onPostExecute(PointMergeResponse response);

        /**
         * Called for every failure, without a cause. The logged stack traces are the only detail
         * kept.
         */
        void onError();
    }

    /**
     * Must be non-null, because all outcomes are posted through it.
     */
    private final Handler handler;
    /**
     * May be null, and posted callbacks check it first.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointMergeTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute(String iconitId, String oldId) {
        try{
            final PointMergeRequest requestBody = new PointMergeRequest();
            requestBody.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            // Each id is passed through the helper separately, and neither is sent as given.
            requestBody.oldId = SHA1Util.encryptNoLineFeed(oldId);

            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            // The JSON text is sent as the POST body with the utf-8 media type.
            final RequestBody requestBodyJson = RequestBody.create(JSON.encode(requestBody), MEDIA_TYPE);

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_POINT_MERGE)
                    .post(requestBodyJson)
                    .build();
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data;
                    try (ResponseBody body = response.body()) {
                        data = body != null ? body.bytes() : null;
                    } catch (IOException e) {
                        // The exception is only logged. Setting data to null lets the single null
                        // check below report the failure through onFailure.
                        e.printStackTrace();
                        data = null;
                    }
                    if (data == null) {
                        // onFailure is called directly here and posts onError even though no
                        // network error occurred.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    try {
                        // Success depends only on the decoded object being non-null. The HTTP
                        // status code is not read.
                        final PointMergeResponse result = JSON.decode(new String(data), PointMergeResponse.class);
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
            // Errors while building or enqueueing the request are also delivered through the
            // handler.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
