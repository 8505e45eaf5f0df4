/*
 * Asks the server for a DL appli count. execute builds a JSON body from the device ID, the user's
 * iconit ID and a fixed platform value, POSTs it to ConnectConfig.URL_DLAPPLI_COUNT and decodes
 * the reply into a DLAppliCountResponse. Every outcome is posted onto the Handler given at
 * construction, so Listener methods run on that handler's thread rather than OkHttp's: success,
 * transport failure, empty body, bad JSON or an exception while building the request. The task
 * keeps no state beyond the handler and listener, so one instance can run execute more than once.
 */
package jp.teldera.app_barcodereader.connect.dlappli;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.DLAppliInfoRequest;
import jp.teldera.app_barcodereader.model.json.response.DLAppliCountResponse;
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

public class DLAppliCountTask {
	
	/**
	 * The listener may be null; every post checks it first, so results are then simply dropped.
	 */
	public interface Listener {
		/** タスクを正常終了した場合は呼ばれる（呼び出し側で判別） */
		void onPostExecute(final DLAppliCountResponse response);
		/** タスクでエラーが発生した場合に呼ばれる */
		void onError();
	}

	private final Handler handler;
	private final Listener listener;
	
    /**
     * コンストラクタ
     */
    public DLAppliCountTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    
    /**
     * Returns as soon as the request is queued, and the result arrives later through the listener.
     * The body reuses DLAppliInfoRequest, the same request type the info task sends.
     */
    public void execute(final Context context) {
        try {

            // deviceIdを取得
            final String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            // リクエストデータ準備
            final DLAppliInfoRequest requestData = new DLAppliInfoRequest();
            requestData.platform = "1";
            requestData.deviceId = deviceId;
            requestData.iconitId = User.getInstance().getIconitId();

            // リクエストのJSON文字列変換
            final String requestPostData = net.arnx.jsonic.JSON.encode(requestData);

            // POST送信するBODYを作成
            final RequestBody body = RequestBody.create(requestPostData, MediaType.parse("application/json; charset=utf-8"));

            // リクエスト作成
            final Request request = new Request.Builder().url(ConnectConfig.URL_DLAPPLI_COUNT).post(body).build();

            // リクエスト送信
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60 , TimeUnit.SECONDS).build();
            // enqueue runs the call on OkHttp's dispatcher thread, so both callbacks below execute
            // off the handler's thread and must post back to it.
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
                    // try-with-resources closes the body even when bytes() throws, which releases
                    // the connection; a read failure leaves responseData null.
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

                    // The HTTP status code is not inspected, so whatever body arrives is decoded.
                    // new String uses the platform default charset.
                    try {
                        final String json = new String(responseData);
                        final DLAppliCountResponse response1 = net.arnx.jsonic.JSON.decode(json, DLAppliCountResponse.class);
                        // If the JSON decodes to null, control falls through to the onError post
                        // below instead of reaching onPostExecute.
                        if (response1 != null) {
                            handler.post(() -> {
                                if (listener != null) { listener.onPostExecute(response1); }
                            });
                            return;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    handler.post(() -> {
                        if (listener != null) { listener.onError(); }
                    });
                }
            });
        } catch (final Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) { listener.onError(); }
            });
        }
    }
}
