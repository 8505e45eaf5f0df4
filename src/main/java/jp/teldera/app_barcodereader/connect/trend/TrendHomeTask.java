/*
 * Returns one randomly chosen TrendHomeResponse from a JSON array. The array comes from a cache in
 * SettingsV4 when that cache is at most three hours old, and otherwise from an OkHttp GET. A
 * successful, non-empty download is written back to the cache with the timestamp taken at the
 * start of execute, and is then sampled the same way as cached data. Every result reaches the
 * listener through handler.post, cache hits included, so the listener is never called
 * synchronously from inside execute.
 */
package jp.teldera.app_barcodereader.connect.trend;

import android.os.Handler;

import java.io.IOException;
import java.util.Random;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.TrendHomeResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TrendHomeTask {
    // 定数
    private static final int CACHE_REFLESH_TIME = 3*60*60*1000;      //3時間(キャッシュ更新時間)

    // 変数
    private final Handler handler;
    private final Listener listener;

    public interface Listener {
        void onPostExecute(TrendHomeResponse response);
        void onError();
    }

    /*
    //============================================================
    //コンストラクタ
    //============================================================
    */
    public TrendHomeTask(Handler handler, Listener listener) {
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
            // now is captured once and later stored as the cache timestamp, so the cache age
            // counts from when the request started, not from when it finished.
            long now = System.currentTimeMillis();
            long cacheTimestamp = SettingsV4.getInstance().getTrendHomeTimestamp();
            String cacheData = SettingsV4.getInstance().getTrendHomeData();

            //キャッシュからレスポンス解析
            if (now - cacheTimestamp <= CACHE_REFLESH_TIME) {
                // A null or empty cached array gives null, and the code falls through to the
                // network. An exception while decoding is caught by the outer catch and reported
                // as onError, with no network attempt.
                final TrendHomeResponse cacheResponse = getRandom(cacheData);

                // レスポンス
                if (cacheResponse != null) {
                    // コールバック
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onPostExecute(cacheResponse);
                        }
                    });
                    return;
                }
            }

            //リクエスト生成
            final Request request = new Request.Builder()
                .url(ConnectConfig.API_HOST + "client/lu/trend/home")
                .build();

            //送信処理
            final OkHttpClient client = new OkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                //完了
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    //body取得
                    byte[] responseData = null;
                    try (ResponseBody responseBody = response.body()){
                        // Only a 2xx status with a body is read; anything else leaves responseData
                        // null.
                        responseData = response.isSuccessful() && responseBody != null ? responseBody.bytes() : null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (responseData == null) {
                        // An error status or a missing or unreadable body goes to onFailure, which
                        // posts onError, so nothing is cached.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    //レスポンス解析
                    try {
                        String json = new String(responseData);
                        // An empty body is neither cached nor decoded and ends in onError.
                        if(!json.isEmpty()){
                            //キャッシュ保存
                            try {
                                // The raw JSON text is cached, not the chosen element, so later
                                // cache hits pick again from the whole array.
                                SettingsV4.getInstance().setTrendHomeData(json);
                                SettingsV4.getInstance().setTrendHomeTimestamp(now);
                                SettingsV4.getInstance().save();
                            } catch (Exception e) {
                                // A failure to save is only logged, so the fresh data is still
                                // delivered.
                                e.printStackTrace();
                            }

                            // If decoding throws here, the outer catch reports onError even though
                            // the text was already cached.
                            final TrendHomeResponse responseObject = getRandom(json);
                            if (responseObject != null) {
                                // コールバック
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onPostExecute(responseObject);
                                    }
                                });
                                return;
                            }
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
            e.printStackTrace();

            //エラー
            handler.post(() -> {
                if(listener!=null){
                    listener.onError();
                }
            });
        }
    }

    //============================================================
    //ランダム取得
    //============================================================
    private TrendHomeResponse getRandom(String json){
        // Returns null for null input, for a null decode result or for an empty array, and callers
        // treat null as nothing usable.
        if (json != null) {
            final TrendHomeResponse[] responseObjects = JSON.decode(json, TrendHomeResponse[].class);

            // ランダムでレスポンスを取得
            if (responseObjects != null && responseObjects.length > 0) {
                Random rand = new Random();
                // nextInt(length) gives each index from 0 to length−1 an equal chance; a
                // three-element array returns index 0, 1 or 2.
                return responseObjects[rand.nextInt(responseObjects.length)];
            }
        }
        return null;
    }
}
