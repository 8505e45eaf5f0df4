/*
 * Sends the user's consent for points to the server. The hashed user and device ids, platform "1"
 * and the client version are posted as JSON through an asynchronous OkHttp call. The decoded
 * response or an error is then posted to the listener through the Handler. The handler must be
 * non-null; the listener may be null.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.json.request.PointAgreeRequest;
import jp.teldera.app_barcodereader.model.json.response.PointAgreeResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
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
 * サーバーへ同意実行を行うクラス
 */
public class PointAgreeTask {
    private final Listener listener;
    /**
     * Used without a null check in every path below.
     */
    private final Handler handler;

    public interface Listener {
        void onPostExecute(final PointAgreeResponse result);

        void onError();
    }

    /**
     * コンストラクタ
     *
     * @param handler コールバックを実行するハンドラ
     * @param listener コールバックリスナー
     */
    public PointAgreeTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * ポイントユーザーへの同意の実行
     *
     * @param context コンテキスト
     */
    public void execute(final Context context) {
        // Failures while looking up ids, hashing, encoding or building the request are caught at
        // the end and reported through onError.
        try {
            final User user = User.getInstance();

            String iconitId = user.getIconitId();
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            PointAgreeRequest pointAgreeRequest = new PointAgreeRequest();
            // Only the hashed forms of both ids are sent.
            pointAgreeRequest.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            pointAgreeRequest.deviceId = SHA1Util.encryptNoLineFeed(deviceId);
            pointAgreeRequest.platform = "1";   //1:Android
            // Sent with the consent so the server receives the app version that made it.
            pointAgreeRequest.appver = ClientInfo.getInstance().getVersion();

            final RequestBody requestBody = RequestBody.create(
                    JSON.encode(pointAgreeRequest),
                    MediaType.parse("application/json; charset=utf-8")
            );

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_POINT_AGREE)
                    .post(requestBody)
                    .build();
            // enqueue returns at once; the callbacks run on an OkHttp worker thread, so results
            // reach the listener only through handler.post. Only the connect timeout is set here.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Stays null when the body is absent or reading it throws; the error
                            // is only printed.
                            byte[] responseData = null;
                            final ResponseBody responseBody = response.body();
                            try {
                                if (responseBody != null) {
                                    responseData = responseBody.bytes();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                            }

                            if (responseData == null) {
                                // A missing or unreadable body is reported through onError.
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                                return;
                            }

                            // A decode exception and a null decode result both end in the onError
                            // post after this block.
                            try {
                                String responseText = new String(responseData);
                                final PointAgreeResponse pointAgreeResponse =
                                        JSON.decode(responseText, PointAgreeResponse.class);
                                // The response is delivered without examining any of its fields.
                                if (pointAgreeResponse != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(pointAgreeResponse);
                                        }
                                    });
                                    // Returning here keeps the error post below from also running.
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
        } catch (Exception e) {
            // Reached only when the request could not be built or enqueued; later errors go
            // through the callbacks above.
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }
}
