/*
 * Sends a play report to the server. The user id and device id are hashed with SHA1Util and posted
 * as JSON to the play endpoint through an asynchronous OkHttp call. The decoded response, or an
 * error, is then posted to the listener through the Handler. Every post here checks the handler
 * for null first, so a null handler drops the callback silently instead of throwing.
 */
package jp.teldera.app_barcodereader.connect.playtime;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PlaytimePlayRequest;
import jp.teldera.app_barcodereader.model.json.response.PlaytimePlayResponse;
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
 * サーバーへプレイ報告を行うクラス
 */
public class PlaytimePlayTask {
    /**
     * Either field may be null; each is checked before every use below.
     */
    private final Listener listener;
    private final Handler handler;

    public interface Listener {
        void onPostExecute(final PlaytimePlayResponse playtimePlayResponse);

        void onError();
    }

    /**
     * コンストラクタ
     *
     * @param handler コールバックを実行するハンドラ
     * @param listener コールバックリスナー
     */
    public PlaytimePlayTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * プレイ報告の実行
     *
     * @param context コンテキスト
     */
    public void execute(final Context context) {
        // The outer catch covers failures while building the request, such as the id lookup,
        // hashing and JSON encoding, before anything is sent.
        try {
            final User user = User.getInstance();

            String iconitId = user.getIconitId();
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            PlaytimePlayRequest playtimePlayRequest = new PlaytimePlayRequest();
            // Only the hashed forms of both ids leave the device.
            playtimePlayRequest.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            playtimePlayRequest.deviceId = SHA1Util.encryptNoLineFeed(deviceId);

            final RequestBody requestBody = RequestBody.create(
                    JSON.encode(playtimePlayRequest),
                    MediaType.parse("application/json; charset=utf-8")
            );

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_PLAYTIME_PLAY)
                    .post(requestBody)
                    .build();
            // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is
            // why results go through handler.post. Only the connect timeout is set here; other
            // timeouts keep OkHttp's defaults.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A read error is printed and leaves responseData null, which the
                            // check below turns into an error callback.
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
                                // A missing or unreadable body goes to onFailure, which posts
                                // onError.
                                onFailure(call, new IOException("response data is null"));
                                return;
                            }

                            // A decode exception and a null decode result both fall through to the
                            // onError post after this block.
                            try {
                                String responseText = new String(responseData);
                                final PlaytimePlayResponse playtimePlayResponse = JSON.decode(responseText, PlaytimePlayResponse.class);
                                // The response is delivered without examining any of its fields.
                                if (playtimePlayResponse != null) {
                                    if (handler != null) {
                                        handler.post(() -> {
                                            if (listener != null) {
                                                listener.onPostExecute(playtimePlayResponse);
                                            }
                                        });
                                    }
                                    // Returning here keeps the error post below from also running.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (handler != null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            if (handler != null) {
                                handler.post(() -> {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            // Reached only for failures before the call was enqueued; errors after that go through
            // the callback.
            e.printStackTrace();
            if (handler != null) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onError();
                    }
                });
            }
        }
    }
}
