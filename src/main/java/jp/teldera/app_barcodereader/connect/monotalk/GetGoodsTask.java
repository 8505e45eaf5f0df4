/*
 * Looks up goods details for a JAN code by GETting the configured goods endpoint with the code and
 * the current user's iconitId as query parameters. It passes the decoded response, or an error, to
 * a Listener. Setup runs on the caller's thread and the OkHttp callback runs on a worker thread.
 * Listener calls are posted through the Handler. A reply counts as success as soon as it decodes
 * to a non-null MonotalkGoodsResponse, and no field inside it is checked here.
 */
package jp.teldera.app_barcodereader.connect.monotalk;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.MonotalkGoodsResponse;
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
 * 商品名検索タスククラス
 */
public class GetGoodsTask {

    /**
     * onPostExecute receives the decoded response object itself. onError covers a null code, a bad
     * base URL, network failure, an unreadable body and JSON that cannot be decoded.
     */
    public interface Listener {
        void onPostExecute(MonotalkGoodsResponse s);
        void onError();
    }

    private final Handler handler;
    private final Listener listener;

    public GetGoodsTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * A null jancode or an unparseable base URL is thrown as an Exception. It then reaches the
     * catch at the end and becomes onError without sending a request.
     */
    public void execute(String jancode) {
        try {
            if (jancode == null) {
                throw new Exception("jancode is null");
            }
            HttpUrl uri = HttpUrl.parse(ConnectConfig.URL_MONOTALK_GOODS);
            if (uri == null) {
                throw new Exception("invalid baseUrl");
            }
            // addQueryParameter percent-encodes each value and appends it after any query the base
            // URL already has.
            uri = uri.newBuilder()
                    .addQueryParameter("jancode", jancode)
                    .addQueryParameter("iconitId", User.getInstance().getIconitId())
                    .build();

            Request request = new Request.Builder()
                    .url(uri)
                    .get()
                    .build();

            // A new client is built per call with a 60-second connect timeout; other timeouts keep
            // OkHttp's defaults.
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
                    // checked, so any readable body goes on to decoding.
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
                        // Text comes from the platform default charset. A decode error is caught
                        // below and ends in onError.
                        MonotalkGoodsResponse s = JSON.decode(new String(bytes), MonotalkGoodsResponse.class);
                        if (s != null) {
                            // 検索成功
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(s);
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
            // Once enqueued, the callback owns reporting, so this return skips the setup-failure
            // onError.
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
