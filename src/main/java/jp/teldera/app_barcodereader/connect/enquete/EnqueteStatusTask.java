/*
 * Sends the current user's iconitId as a JSON POST with OkHttp and decodes the reply into an
 * EnqueteStatusResponse. The network callbacks run off the caller's thread, so every result goes
 * back through handler.post, and the listener null check happens inside each posted runnable.
 * Success needs a readable body that decodes to a non-null object. A missing body, a decode
 * exception, a null decode result, a transport failure or an exception while building the request
 * all post onError.
 */
package jp.teldera.app_barcodereader.connect.enquete;

import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.EnqueteStatusRequest;
import jp.teldera.app_barcodereader.model.json.response.EnqueteStatusResponse;
import jp.teldera.app_barcodereader.model.user.User;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EnqueteStatusTask {
    // 変数
    private final Handler handler;
    private final Listener listener;

    /**
     * Callers implement this to receive the outcome; both methods run on the thread of the Handler
     * passed to the constructor.
     */
    public interface Listener {
        void onPostExecute(EnqueteStatusResponse response);
        void onError();
    }

    /*
    //============================================================
    //コンストラクタ
    //============================================================
    */
    public EnqueteStatusTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /*
    //============================================================
    //実行開始
    //============================================================
    */
    public void execute() {
        try {
            // リクエストデータ生成
            EnqueteStatusRequest requestData = new EnqueteStatusRequest();
            // The request carries only the iconitId read from the User singleton at the moment
            // execute is called.
            requestData.iconitId = User.getInstance().getIconitId();
            final RequestBody body = RequestBody.create(
                    JSON.encode(requestData),
                    MediaType.parse("application/json; charset=utf-8")
            );

            //リクエスト生成
            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_ENQUETE_STATUS)
                    .post(body)
                    .build();

            //送信処理
            final OkHttpClient client = new OkHttpClient();
            // A new OkHttpClient is built on each execute, and enqueue returns at once; the result
            // arrives later on an OkHttp worker thread.
            client.newCall(request).enqueue(new Callback() {
                //完了
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //body取得
                    byte[] responseData = null;
                    // try-with-resources closes the body after reading. The HTTP status is not
                    // consulted, so any response whose body can be read is passed on to decoding.
                    try (ResponseBody responseBody = response.body()){
                        responseData = responseBody != null ? responseBody.bytes() : null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (responseData == null) {
                        // A missing or unreadable body goes to onFailure, which posts onError.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    //レスポンス解析
                    try {
                        // The bytes are turned into text with the platform default charset.
                        String json = new String(responseData);
                        // A malformed body makes JSON.decode throw, which the catch below turns
                        // into onError; a null result also falls through to onError.
                        final EnqueteStatusResponse responseObject = JSON.decode(json, EnqueteStatusResponse.class);

                        // コールバック
                        if (responseObject != null) {
                            handler.post(() -> {
                                if(listener!=null){
                                    listener.onPostExecute(responseObject);
                                }
                            });
                            // Returning here keeps the shared error post below from also firing.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //エラー
                    handler.post(() -> {
                        if(listener!=null){
                            listener.onError();
                        }
                    });
                }

                //失敗
                @Override
                public void onFailure(Call call, IOException e) {
                    //エラー
                    handler.post(() -> {
                        if(listener!=null){
                            listener.onError();
                        }
                    });
                }
            });
        } catch (Exception e){
            // Reached if building the body or the request throws, for example when OkHttp cannot
            // parse the URL. The error still goes through the handler, so callers get every
            // outcome on the same thread.
            e.printStackTrace();

            //エラー
            handler.post(() -> {
                if(listener!=null){
                    listener.onError();
                }
            });
        }
    }
}
