/*
 * Requests the reward for one DL appli. execute checks the appli ID and passes the user's iconit
 * ID and the device ID through SHA1Util.encryptNoLineFeed. It then POSTs them with the ID as JSON
 * to ConnectConfig.URL_DLAPPLI_REWARD. Unlike the other DL tasks it sets no platform value and
 * sends both identifiers transformed rather than as read. The OkHttp reply is decoded as a
 * PointActionResponse, and it is delivered, like every error, by posting to the Handler given at
 * construction.
 */
package jp.teldera.app_barcodereader.connect.dlappli;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.DLAppliRewardRequest;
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
 * DLappli報酬付与タスク
 *
 */
public class DLAppliRewardTask {

	/**
	 * onPostExecute gets the decoded PointActionResponse as is; the caller decides from its
	 * contents whether a reward was granted.
	 */
	public interface Listener {
		/** タスクを正常終了した場合は呼ばれる（呼び出し側で判別） */
		void onPostExecute(final PointActionResponse response);
		/** タスクでエラーが発生した場合に呼ばれる */
		void onError();
	}

	/**
	 * Every listener call in execute is routed through this handler, so the listener runs on the
	 * handler's thread.
	 */
	private final Handler handler;
	private final Listener listener;

	/**
     * コンストラクタ
	 */
	public DLAppliRewardTask(final Handler handler, final Listener listener) {
		this.handler = handler;
        this.listener = listener;
	}

	/**
	 * dlappliId must be non-null. A null value throws before any lookup or request and surfaces as
	 * onError through the outer catch.
	 */
	public void execute(final Context context, final String dlappliId) {
        try {
            if (dlappliId == null) {
                throw new Exception("appliId is null");
            }

            // iconitIdを取得
            final String iconitId = User.getInstance().getIconitId();

            // deviceIdを取得
            final String deviceId = PointMissionManager.getInstance().getDeviceId(context);

            // リクエストデータ準備
            final DLAppliRewardRequest requestData = new DLAppliRewardRequest();
            // Both identifiers go through SHA1Util.encryptNoLineFeed before sending, while
            // dlappliId is sent unchanged. Any exception from these calls is caught below and
            // reported as onError.
            requestData.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            requestData.deviceId = SHA1Util.encryptNoLineFeed(deviceId);
            requestData.dlappliId = dlappliId;

            // リクエストのJSON文字列変換
            final String requestPostData = net.arnx.jsonic.JSON.encode(requestData);

            // POST送信するBODYを作成
            final RequestBody body = RequestBody.create(requestPostData, MediaType.parse("application/json; charset=utf-8"));

            // リクエスト作成
            final Request request = new Request.Builder().url(ConnectConfig.URL_DLAPPLI_REWARD).post(body).build();

            // リクエスト送信
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60 , TimeUnit.SECONDS).build();
            // A fresh client with a 60 second connect timeout is built per call. The call runs
            // asynchronously, so execute returns before the server answers.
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
                    // The body is read fully and then closed by try-with-resources. An IOException
                    // here is logged and handled as a missing body.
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

                    // The HTTP status is not checked. The body is decoded with the platform
                    // default charset and parsed whatever the response code.
                    try {
                        final String json = new String(responseData);
                        final PointActionResponse response1 = net.arnx.jsonic.JSON.decode(json, PointActionResponse.class);
                        // A null decode falls through to onError; only a non-null response reaches
                        // onPostExecute.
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
            // Catches exceptions thrown before the request is queued, including the null-ID check,
            // and reports them as onError on the handler's thread.
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) { listener.onError(); }
            });
        }
	}
}
