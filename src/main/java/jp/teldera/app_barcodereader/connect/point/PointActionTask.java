/*
 * Reports a point action to the server. The user id and device id are hashed with SHA1Util and
 * sent with the action code; when a date is passed, the request is also marked as a retry and
 * carries that date. The call is enqueued with OkHttp, and the decoded response or an error is
 * posted to the listener through the Handler. The handler must be non-null; the listener may be
 * null.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PointActionRequest;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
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
 * サーバーへポイントアクションを送るクラス
 */
public class PointActionTask {
    public static final int ERRCODE_DISAGREEMENT = 201; //同意が行われていない
    public static final int ERRCODE_GRANTED = 202;      //付与済みエラー
    public static final int ERRCODE_EXPIRED = 204;      //期限切れエラー

    private final Listener listener;
    /**
     * Used without a null check in every path below.
     */
    private final Handler handler;

    public interface Listener {
        void onPostExecute(final PointActionResponse pointActionResponse);

        void onError();
    }

    /**
     * コンストラクタ
     *
     * @param handler コールバックを実行するハンドラ
     * @param listener コールバックリスナー
     */
    public PointActionTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * ポイントアクションの実行
     *
     * @param context コンテキスト
     * @param action ポイントアクションのアクションコード
     */
    public void execute(final Context context, final long action) {
        // A first attempt: with a null date, the retry and date fields are left unset.
        execute(context, action, null);
    }

    /**
     * ポイントアクションの実行
     *
     * @param context コンテキスト
     * @param action ポイントアクションのアクションコード
     * @param date ポイントアクションの失敗日時
     */
    public void execute(final Context context, final long action, final Date date) {
        // Failures while hashing, encoding or building the request are caught at the end and
        // reported through onError.
        try {
            final User user = User.getInstance();

            String iconitId = user.getIconitId();
            String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            PointActionRequest pointActionRequest = new PointActionRequest();
            // Only the hashed forms of both ids are sent.
            pointActionRequest.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            pointActionRequest.deviceId = SHA1Util.encryptNoLineFeed(deviceId);
            pointActionRequest.action = action;
            // A non-null date marks the request as a retry. The date is formatted as "yyyy/MM/dd
            // HH:mm:ss" on a 24-hour clock, so an afternoon time appears as e.g. "14:05:09".
            // SimpleDateFormat uses the device's default time zone.
            if (date != null) {
                pointActionRequest.retry = 1;
                pointActionRequest.date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(date);
            }

            final RequestBody requestBody = RequestBody.create(
                    JSON.encode(pointActionRequest),
                    MediaType.parse("application/json; charset=utf-8")
            );

            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_POINT_ACTION)
                    .post(requestBody)
                    .build();
            // enqueue returns at once; the callbacks run on an OkHttp worker thread, so results
            // reach the listener only through handler.post.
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
                                final PointActionResponse pointActionResponse = JSON.decode(responseText, PointActionResponse.class);
                                // The response is delivered without examining any of its fields.
                                if (pointActionResponse != null) {
                                    handler.post(() -> {
                                        if (listener != null) {
                                            listener.onPostExecute(pointActionResponse);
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

                        // Runs for connection and other transport failures reported by OkHttp.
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
