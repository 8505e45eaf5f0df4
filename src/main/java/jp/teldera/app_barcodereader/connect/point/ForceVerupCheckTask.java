/*
 * Asks the server whether this app version must be updated. The request carries hashed user and
 * device ids, the platform, the client version, the BUILD value and whether the update-notice flag
 * is set in SettingsV4. The call is enqueued with OkHttp, and the decoded response or an error is
 * posted to the listener through the Handler. Once a body has been read, the notice flag is
 * cleared and saved before decoding, so it is sent as "1" only until some response body arrives.
 * The handler must be non-null; the listener may be null.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.client.ClientInfo;
import jp.teldera.app_barcodereader.model.json.request.ForceVerupCheckRequest;
import jp.teldera.app_barcodereader.model.json.response.ForceVerupCheckResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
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
 * サーバーで強制バージョンアップのチェックを行うクラス
 */
public class ForceVerupCheckTask {
    /**
     * Sent unchanged as the build field of every check request.
     */
    public static final String BUILD = "0";

    private final Listener listener;
    /**
     * Used without a null check in every path below.
     */
    private final Handler handler;

    public interface Listener {
        void onPostExecute(final ForceVerupCheckResponse forceVerupCheckResponse);

        void onError();
    }

    /**
     * コンストラクタ
     *
     * @param handler コールバックを実行するハンドラ
     * @param listener コールバックリスナー
     */
    public ForceVerupCheckTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * 強制バージョンアップチェックの実行
     *
     * @param context コンテキスト
     */
    public void execute(final Context context) {
        // Failures while reading settings, hashing or encoding are caught at the end and reported
        // through onError.
        try {
            final User user = User.getInstance();

            String iconitId = user.getIconitId();
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            ForceVerupCheckRequest forceVerupCheckRequest = new ForceVerupCheckRequest();
            forceVerupCheckRequest.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            forceVerupCheckRequest.deviceId = SHA1Util.encryptNoLineFeed(deviceId);
            forceVerupCheckRequest.platform = "1";  //1:Android
            forceVerupCheckRequest.appver = ClientInfo.getInstance().getVersion();
            forceVerupCheckRequest.build = BUILD;   // Android専用
            // The stored notice flag maps true to "1" and false to "0".
            forceVerupCheckRequest.verup = SettingsV4.getInstance().getForceVerupNotice() ? "1" : "0";

            final RequestBody requestBody = RequestBody.create(
                    JSON.encode(forceVerupCheckRequest),
                    MediaType.parse("application/json; charset=utf-8")
            );

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_FORCEVERUP_CHECK)
                    .post(requestBody)
                    .build();
            // Asynchronous: the callbacks below run on an OkHttp worker thread, not the handler's
            // thread.
            new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build()
                    .newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // Stays null when the body is absent or reading it throws.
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
                                // A missing or unreadable body goes to onFailure before the flag
                                // reset, so the flag is kept for the next check.
                                onFailure(call, new IOException("response data is null"));
                                return;
                            }

                            // Runs before decoding, so the flag is cleared even when the body then
                            // fails to decode. A failed save is only printed.
                            try {
                                // アップデート案内フラグのリセット
                                SettingsV4.getInstance().setForceVerupNotice(false);
                                SettingsV4.getInstance().save();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // An exception or a null decode result falls through to the onError
                            // post below.
                            try {
                                String responseText = new String(responseData);
                                final ForceVerupCheckResponse forceVerupCheckResponse = JSON.decode(responseText, ForceVerupCheckResponse.class);
                                if (forceVerupCheckResponse != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(forceVerupCheckResponse);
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
                            // Also called from onResponse when the body is missing; in that case
                            // the notice flag is left set.
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onError();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            // Reached only when the request could not be built or enqueued.
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }
}
