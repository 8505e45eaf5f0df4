/*
 * Sends a point-consumption request as a JSON POST and reports the decoded reply through a
 * Listener. execute reads the current user's iconitId, builds the body and enqueues the call on
 * OkHttp, so the network work runs off the calling thread. Every outcome is posted to the stored
 * Handler, so Listener methods run on that Handler's thread. This includes errors raised while
 * building the request.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PointConsumeRequest;
import jp.teldera.app_barcodereader.model.json.response.PointConsumeResponse;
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
 * ポイント消費APIのコネクタ
 */
public class PointConsumeTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        void onPostExecute(PointConsumeResponse response);

        /**
         * Gives no cause. Read errors, decode failures, network failures and request-building
         * errors all end here.
         */
        void onError();
    }

    /**
     * Must be non-null, because every outcome is posted through it and the listener runs on its
     * thread.
     */
    private final Handler handler;
    /**
     * May be null. Each posted runnable checks it and then does nothing.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointConsumeTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute(int point) {
        try{
            // ユーザIDを取得する
            final String iconitId = User.getInstance().getIconitId();

            final PointConsumeRequest requestBody = new PointConsumeRequest();
            requestBody.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            requestBody.action = -1;
            // The count is turned into decimal text first, so 50 becomes "50". That text is passed
            // through the same helper as the id.
            requestBody.points = SHA1Util.encryptNoLineFeed(String.valueOf(point));

            final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
            final RequestBody requestBodyJson = RequestBody.create(JSON.encode(requestBody), MEDIA_TYPE);

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_POINT_CONSUME)
                    .post(requestBodyJson)
                    .build();
            // enqueue returns at once. The callbacks below run on an OkHttp worker thread, which
            // is why each result is handed back through handler.post.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // The body is closed on leaving this block. A read IOException is only logged
                    // and leaves data null, so the next check reports onError.
                    try (ResponseBody body = response.body()) {
                        data = body != null ? body.bytes() : null;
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
                        // The HTTP status is not consulted, so any body that decodes to a non-null
                        // object is a success. A parse exception or a null result falls through to
                        // onError below.
                        final PointConsumeResponse result = JSON.decode(new String(data), PointConsumeResponse.class);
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
            // Errors on the calling thread are not rethrown. They reach the listener
            // asynchronously like the others.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
