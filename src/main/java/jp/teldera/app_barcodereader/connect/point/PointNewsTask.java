/*
 * Fetches point news with a GET request that carries only a fixed platform parameter and reports
 * the decoded array of PointNewsResponse to a Listener. No user or device id is sent, so User is
 * never read. The call is enqueued on OkHttp, and each outcome is posted to the stored Handler,
 * whose thread runs the Listener.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.PointNewsResponse;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * ポイントニュースAPIのコネクタ
 */
public class PointNewsTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Receives the decoded array on the handler's thread. The array is never null but may be
         * empty.
         */
        void onPostExecute(PointNewsResponse[] response);

        void onError();
    }

    /**
     * Must be non-null, because all outcomes go through it.
     */
    private final Handler handler;
    /**
     * May be null, and callbacks then do nothing.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler 結果を通知するハンドラ
     * @param listener コネクタリスナ
     */
    public PointNewsTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute() {
        try{
            final HttpUrl baseUrl = HttpUrl.parse(ConnectConfig.URL_POINT_NEWS);
            // A malformed configured URL parses to null. The throw routes it to onError through
            // the catch.
            if (baseUrl == null) {
                throw new Exception("invalid baseUrl");
            }
            final HttpUrl.Builder urlBuilder = baseUrl
                    .newBuilder()
                    .addQueryParameter("platform", "1");

            final Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
            // enqueue returns at once. The callbacks run on an OkHttp worker thread and hand
            // results back through handler.post.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    try (ResponseBody body = response.body()) {
                        // A read IOException is only logged. data stays null and the check below
                        // reports onError.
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
                        // A parse exception, or text that does not decode to a non-null array,
                        // ends in the onError post below.
                        final PointNewsResponse[] result = JSON.decode(new String(data), PointNewsResponse[].class);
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
            // Synchronous failures are reported asynchronously rather than thrown to the caller.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
