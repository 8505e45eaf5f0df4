/*
 * Reports a point-mission action to the server with a GET request and passes the decoded
 * PointStatusResponse to a Listener. execute uses a Context to get the device id from
 * PointMissionManager and reads the current iconitId from User. Both ids pass through
 * SHA1Util.encryptNoLineFeed and are sent with the action and a fixed platform value. The call is
 * enqueued on OkHttp, and every result or error is posted to the stored Handler, so Listener
 * methods run on its thread.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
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
 * ポイントミッションAPIのコネクタ
 */
public class PointMissionTask {

    /**
     * コネクタリスナ
     */
    public interface Listener {
        /**
         * Receives a non-null decoded status on the handler's thread.
         */
        void onPostExecute(PointStatusResponse response);

        void onError();
    }

    /**
     * Must be non-null, because every outcome is posted here.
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
    public PointMissionTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * コネクタを実行します
     */
    public void execute(Context context, long action) {
        try{
            // ユーザIDを取得する
            final String iconitId = User.getInstance().getIconitId();
            // The context is used only for this lookup and is not stored.
            final String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            final HttpUrl baseUrl = HttpUrl.parse(ConnectConfig.URL_POINT_MISSION);
            // parse returns null for a malformed URL. Throwing sends that case to the catch and
            // thus to onError.
            if (baseUrl == null) {
                throw new Exception("invalid baseUrl");
            }
            // Parameters are added in this order and percent-encoded by OkHttp. For action 3 the
            // query begins action=3&platform=1, followed by the two encoded ids.
            final HttpUrl.Builder urlBuilder = baseUrl
                    .newBuilder()
                    .addQueryParameter("action", Long.toString(action))
                    .addQueryParameter("platform", "1")
                    .addQueryParameter("iconitId", SHA1Util.encryptNoLineFeed(iconitId))
                    .addQueryParameter("deviceId", SHA1Util.encryptNoLineFeed(deviceId));

            final Request request = new Request.Builder()
                    .url(urlBuilder.build())
                    .get()
                    .build();
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final byte[] data;
                    try (ResponseBody body = response.body()) {
                        data = body != null ? body.bytes() : null;
                    } catch (IOException e) {
                        // A read error is logged and onError is posted at once. The return keeps
                        // decoding from running without data.
                        e.printStackTrace();
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    // A response without a body is also an error.
                    if (data == null) {
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onError();
                            }
                        });
                        return;
                    }

                    try {
                        // A non-null decode counts as success whatever the HTTP status. A parse
                        // exception or a null result reaches the onError below.
                        final PointStatusResponse result = JSON.decode(new String(data), PointStatusResponse.class);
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
            // Exceptions thrown by the user or device-id lookups also land here and reach the
            // listener asynchronously.
            e.printStackTrace();
            handler.post(() -> {
                if(listener != null){
                    listener.onError();
                }
            });
        }
    }
}
