/*
 * Fetches the current user's point information with a GET request and reports one decoded
 * PointInfoResponse to a Listener. The query carries the iconitId after it passes through
 * SHA1Util.encryptNoLineFeed. The call runs on OkHttp's worker thread, and all outcomes are posted
 * to the stored Handler. Read errors and a missing body go through onFailure, so failures share
 * one onError path.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.PointInfoResponse;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.SHA1Util;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ポイント情報APIのコネクタ
 */
public class PointInfoTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Called on the handler's thread with a non-null decoded object.
         */
        void onPostExecute(PointInfoResponse response);

        void onError();
    }

    /**
     * Must be non-null, because every notification is posted through it.
     */
    private final Handler handler;
    /**
     * May be null, and notifications are then dropped.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointInfoTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute() {
        try{
            // ユーザIDを取得する
            final String iconitId = User.getInstance().getIconitId();

            final HttpUrl baseUrl = HttpUrl.parse(ConnectConfig.URL_POINT_INFO);
            // A malformed configured URL makes parse return null. The throw sends it to the catch
            // and thus to onError.
            if (baseUrl == null) {
                throw new Exception("invalid baseUrl");
            }
            final HttpUrl.Builder urlBuilder = baseUrl
                    .newBuilder()
                    .addQueryParameter("iconitId", SHA1Util.encryptNoLineFeed(iconitId));

            final Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
            // Only the connect timeout is set here, at 60 seconds. enqueue returns immediately and
            // the callbacks run on an OkHttp worker thread.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] data;
                    // try-with-resources closes the body whether reading succeeds or throws.
                    try (ResponseBody body = response.body()) {
                        data = body != null ? body.bytes() : null;
                    } catch (IOException e) {
                        // The read error goes to onFailure, which posts onError. The return skips
                        // decoding.
                        onFailure(call, e);
                        return;
                    }
                    if (data == null) {
                        // A missing body is treated as an I/O failure.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    try {
                        // A non-null decode is a success whatever the HTTP status. An exception or
                        // a null result falls through to onError below.
                        final PointInfoResponse result = JSON.decode(new String(data), PointInfoResponse.class);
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
            // Synchronous errors are not rethrown to the caller but reported through the handler.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
