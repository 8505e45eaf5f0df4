/*
 * Fetches the current user's point history with a GET request and reports it to a Listener as an
 * array of PointHistoryResponse. execute passes the user's iconitId through
 * SHA1Util.encryptNoLineFeed, puts it in the query string and enqueues the call on OkHttp. Results
 * and every kind of error are posted to the stored Handler, so Listener methods run on that
 * Handler's thread.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.PointHistoryResponse;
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
 * ポイント履歴APIのコネクタ
 */
public class PointHistoryTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Receives the decoded array, which is never null. Its length is whatever the server
         * returned, possibly zero.
         */
        void onPostExecute(PointHistoryResponse[] response);

        void onError();
    }

    /**
     * Must be non-null, because every notification is posted through it.
     */
    private final Handler handler;
    /**
     * May be null, and posted callbacks then do nothing.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointHistoryTask(Handler handler, Listener listener){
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

            final HttpUrl baseUrl = HttpUrl.parse(ConnectConfig.URL_POINT_HISTORY);
            // HttpUrl.parse returns null for a malformed URL. Throwing here routes that case to
            // the catch below and so to onError.
            if (baseUrl == null) {
                throw new Exception("invalid baseUrl");
            }
            // addQueryParameter percent-encodes the value, so characters such as + or = in the
            // helper's output are escaped rather than breaking the query.
            final HttpUrl.Builder urlBuilder = baseUrl
                    .newBuilder()
                    .addQueryParameter("iconitId", SHA1Util.encryptNoLineFeed(iconitId));

            final Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    try (ResponseBody body = response.body()) {
                        // A read IOException is logged and leaves data null, so the null check
                        // below reports it.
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
                        // Text that cannot be decoded as an array throws and falls through to
                        // onError. The HTTP status is not checked.
                        final PointHistoryResponse[] result = JSON.decode(new String(data), PointHistoryResponse[].class);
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
            // Covers request-building errors, such as the invalid URL above, with the same
            // asynchronous onError.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
