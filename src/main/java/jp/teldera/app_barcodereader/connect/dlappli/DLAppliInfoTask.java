/*
 * Fetches the list of DL applis. execute POSTs the device ID, iconit ID and a fixed platform value
 * as JSON to ConnectConfig.URL_DLAPPLI_INFO and expects a JSON array back. The array is decoded
 * into DLAppliInfoResponse objects, sorted by their position field and handed to the listener on
 * the Handler's thread. Transport errors, a missing body, undecodable JSON and exceptions while
 * preparing the request all end in onError instead.
 */
package jp.teldera.app_barcodereader.connect.dlappli;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.DLAppliInfoRequest;
import jp.teldera.app_barcodereader.model.json.response.DLAppliInfoResponse;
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
 * DL連携の情報取得用タスク
 *
 */
public class DLAppliInfoTask {

	/**
	 * Callers receive the applis already ordered by position; the listener may be null.
	 */
	public interface Listener {
		/** タスクを正常終了した場合は呼ばれる（呼び出し側で判別） */
		void onPostExecute(final DLAppliInfoResponse[] responses);
		/** タスクでエラーが発生した場合に呼ばれる */
		void onError();
	}

	private final Handler handler;
	private final Listener listener;

	/**
     * コンストラクタ
	 */
	public DLAppliInfoTask(final Handler handler, final Listener listener) {
		this.handler = handler;
		this.listener = listener;
	}

    /**
     * Queues the request and returns immediately; nothing is delivered synchronously.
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
            final Request request = new Request.Builder().url(ConnectConfig.URL_DLAPPLI_INFO).post(body).build();

            // リクエスト送信
            final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(60 , TimeUnit.SECONDS).build();
            // The callback below runs on OkHttp's worker thread, so the sorting is done there and
            // only delivery is posted to the handler.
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
                    // try-with-resources releases the connection even if reading fails; a failed
                    // read leaves responseData null for the check below.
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

                    try {
                        final String json = new String(responseData);
                        final DLAppliInfoResponse[] responses = net.arnx.jsonic.JSON.decode(json, DLAppliInfoResponse[].class);
                        // Only a null result is rejected. A zero-length array is still sorted and
                        // passed to onPostExecute, so callers must handle an empty list.
                        if (responses != null) {
                            // Sorts in place into ascending position. For example, positions 3, 1,
                            // 2 arrive as 1, 2, 3, and Arrays.sort on objects is stable, so equal
                            // positions keep the server's order. A null element makes the
                            // comparator throw, and the catch below turns that into onError.
                            Arrays.sort(responses, (o1, o2) -> o1.position - o2.position);
                            handler.post(() -> {
                                if (listener != null) { listener.onPostExecute(responses); }
                            });
                            return;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                    // Shared fallback for a null decode or any exception during decoding or
                    // sorting.
                    handler.post(() -> {
                        if (listener != null) { listener.onError(); }
                    });
                }
            });
        } catch (final Exception e) {
            // Catches failures while building the request so the caller is still notified through
            // the handler.
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) { listener.onError(); }
            });
        }
    }
	
}
