/*
 * Registers a download event for one DL appli. execute checks the appli ID, gathers the user's
 * iconit ID and the device ID, and POSTs them with a fixed platform value as JSON to
 * ConnectConfig.URL_DLAPPLI_DOWNLOAD. The asynchronous OkHttp reply is decoded into
 * DLAppliDownloadResponse. Only its result and errmsg strings reach the caller, and they do so
 * through the Handler given at construction. Error paths post onError through the same handler.
 */
package jp.teldera.app_barcodereader.connect.dlappli;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.DLAppliDownloadRequest;
import jp.teldera.app_barcodereader.model.json.response.DLAppliDownloadResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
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

/**
 * DL連携のダウンロードイベント登録タスク
 *
 */
public class DLAppliDownloadTask {

	/**
	 * Exactly one of onPostExecute or onError is called per request.
	 */
	public interface Listener {
		/** タスクを正常終了した場合は呼ばれる（呼び出し側で判別） */
		void onPostExecute(final String result, final String message);
		/** タスクでエラーが発生した場合に呼ばれる */
		void onError();
	}

	private final Handler handler;
	private final Listener listener;

    /**
     * コンストラクタ
     */
    public DLAppliDownloadTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * appliId must be non-null. A null value throws before any lookup or network work and is
     * reported as onError by the catch at the bottom.
     */
    public void execute(final Context context, final String appliId) {
        try {
            if (appliId == null) {
                throw new Exception("appliId is null");
            }

            // iconitIdを取得
            final String iconitId = User.getInstance().getIconitId();

            // deviceIdを取得
            final String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            // リクエストデータ
            final DLAppliDownloadRequest requestData = new DLAppliDownloadRequest();
            requestData.appliId = appliId;
            requestData.iconitId = iconitId;
            requestData.deviceId = deviceId;
            requestData.platform = "1";

            // リクエストのJSON文字列変換
            final String requestPostData = net.arnx.jsonic.JSON.encode(requestData);

            // POST送信するBODYを作成
            final RequestBody body = RequestBody.create(requestPostData, MediaType.parse("application/json; charset=utf-8"));

            // リクエスト作成
            final Request request = new Request.Builder().url(ConnectConfig.URL_DLAPPLI_DOWNLOAD).post(body).build();

            // リクエスト送信
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60 , TimeUnit.SECONDS).build();
            // Each execute builds its own OkHttpClient with a 60 second connect timeout, so no
            // connection pool is shared between calls. Read and write timeouts stay at the library
            // defaults.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    handler.post(() -> {
                        if (listener != null) { listener.onError(); }
                    });
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {

                    byte[] responseData = null;
                    // Closing the body here frees the connection whether or not bytes() succeeds;
                    // a read error is only logged and leaves responseData null.
                    try (final ResponseBody responseBody = response.body()) {
                        responseData = (responseBody != null ? responseBody.bytes() : null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (responseData == null) {
                        // A missing or unreadable body goes to onFailure, which posts onError.
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }

                    // The status code is ignored, so an error page with a body is still parsed
                    // here. A parse failure is caught below rather than escaping onto the OkHttp
                    // thread.
                    try {
                        final String json = new String(responseData);
                        final DLAppliDownloadResponse response1 = net.arnx.jsonic.JSON.decode(json, DLAppliDownloadResponse.class);
                        // The whole response object is not passed on. onPostExecute receives the
                        // result and errmsg fields, and either may be null if the JSON lacked it.
                        // Interpreting result is left to the caller.
                        if (response1 != null) {
                            handler.post(() -> {
                                if (listener != null) { listener.onPostExecute(response1.result, response1.errmsg); }
                            });
                            return;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when the body decodes to null or decoding throws, so the caller
                    // hears onError instead of nothing.
                    handler.post(() -> {
                        if (listener != null) { listener.onError(); }
                    });
                }
            });
        } catch (final Exception e) {
            // Covers exceptions raised before enqueue, including the null appliId check, so they
            // surface on the handler's thread like network errors.
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) { listener.onError(); }
            });
        }
    }

}
