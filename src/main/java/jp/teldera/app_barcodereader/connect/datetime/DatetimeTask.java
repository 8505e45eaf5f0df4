/*
 * Fetches a timestamp from ConnectConfig.URL_DATETIME with OkHttp and reports it to a Listener on
 * the thread of the given Handler. execute enqueues one GET, and OkHttp calls back on its own
 * thread. The body is read and parsed as a timestamp, shifted by nine hours, then delivered
 * through onPostExecute. Every failure path ends in onError: a network failure, a missing body, a
 * parse exception, or an exception while building the call. Each execute call builds its own
 * client and request.
 */
package jp.teldera.app_barcodereader.connect.datetime;

import android.os.Handler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DatetimeTaskクラス
 *
 * 日時取得タスク
 *
 */
public class DatetimeTask {

    /**
     * Listener calls are posted through this handler so they run on its thread, not on the OkHttp
     * callback thread.
     */
    private final Handler handler;

    /**
     * May be null, in which case results are dropped; every post checks it.
     */
    private final Listener listener;

    /**
     * コンストラクタ
     *
     * @param handler ハンドラ
     * @param listener リスナ
     */
    public DatetimeTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * 実行
     */
    public void execute() {
        // リクエストを実行
        try {
            // リクエストを生成
            Request.Builder builder = new Request.Builder().url(ConnectConfig.URL_DATETIME).get();
            // 送信
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(60L, TimeUnit.SECONDS);
            Request request = builder.build();
            // A new client per execute call, with only the connect timeout changed from OkHttp's
            // defaults.
            OkHttpClient client = clientBuilder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // Network-level failures such as a refused connection or connect timeout end
                    // here.
                    handler.post(() -> {
                        if (listener != null) listener.onError();
                    });
                }
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException {
                    // レスポンスを取得
                    byte[] bytes = null;
                    // try-with-resources closes the body even when reading it fails; a read
                    // failure leaves bytes null.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            bytes = responseBody.bytes();
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                    // 処理
                do {
                    if (bytes == null) {
                        // A missing or unreadable body leaves the loop and gets the onError post
                        // below.
                        break;
                    }
                    try {
                        // 変換
                        String responseData = new String(bytes);
                        // 'Z' is quoted as a literal, so the digits are read in the formatter's
                        // default time zone, not as UTC; a body not matching this pattern throws
                        // and falls through to onError.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.UK);
                        Date date = sdf.parse(responseData);
                        if (date != null) {
                            // 正常
                            // タイムゾーン処理(+9時間固定)
                            final Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            // A fixed nine-hour shift: a time of 10:00:00.000 becomes
                            // 19:00:00.000, and anything from 15:00 on rolls into the next day.
                            cal.add(Calendar.HOUR, 9);
                            final Date dt = cal.getTime();
                            handler.post(() -> {
                                if (listener != null) listener.onPostExecute(dt);
                            });
                            // Returning here skips the onError post after the loop.
                            return;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } while(false);
                    // エラー
                    handler.post(() -> {
                        if (listener != null) listener.onError();
                    });
                }
            });
        } catch (Exception exception) {
            // Exceptions thrown while building the request, client or call, such as a malformed
            // URL, are reported through onError as well.
            exception.printStackTrace();
            handler.post(() -> {
                if (listener != null) listener.onError();
            });
        }
    }

    /**
     * Exactly one of these two methods is posted per execute call.
     */
    public interface Listener {
        void onPostExecute(Date date);
        void onError();
    }
}
