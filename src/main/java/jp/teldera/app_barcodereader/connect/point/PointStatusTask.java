/*
 * Fetches the user's point status as an array and hands it to a listener on the thread of the
 * supplied Handler. execute builds a GET URL from ConnectConfig.URL_POINT_STATUS with three query
 * parameters and issues it asynchronously through OkHttp. The callback decodes the body as a
 * PointStatusResponse array. Results reach the listener only through handler.post, as
 * onPostExecute for a non-null array and onError otherwise.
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

public class PointStatusTask {
    public interface Listener {
        void onPostExecute(final PointStatusResponse[] response);
        void onError();
    }
    private final Listener listener;
    private final Handler handler;
    /**
     * The handler must be non-null because every outcome is posted to it. The listener may be
     * null, in which case results are discarded.
     */
    public PointStatusTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * The context is used only to obtain the device id from PointMissionManager. The method
     * returns once the call is queued.
     */
    public void execute(Context context) {
        try {
            final String iconitId = User.getInstance().getIconitId();
            final String deviceId = PointMissionManager.getInstance().getDeviceId(context);
            // HttpUrl.parse returns null for a malformed base URL. Throwing here sends control to
            // the outer catch, so the listener gets onError.
            HttpUrl url = HttpUrl.parse(ConnectConfig.URL_POINT_STATUS);
            if (url == null) throw new Exception("invalid baseUrl");
            // platform is always the literal 1, and both ids are hashed with
            // SHA1Util.encryptNoLineFeed. addQueryParameter percent-encodes each value as needed
            // for the query string.
            url = url.newBuilder()
                    .addQueryParameter("platform", "1")
                    .addQueryParameter("iconitId", SHA1Util.encryptNoLineFeed(iconitId))
                    .addQueryParameter("deviceId", SHA1Util.encryptNoLineFeed(deviceId))
                    .build();
            final Request req = new Request.Builder().url(url).get().build();
            // A new client is built per call. Only the connect timeout is set to 60 seconds; read
            // and write timeouts keep OkHttp's defaults.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    try (ResponseBody resBody = response.body()) {
                        if (resBody != null) {
                            data = resBody.bytes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A response that has no body, or whose body could not be read, ends in onError.
                    if (data == null) {
                        handler.post(() -> {
                            if (listener!=null) {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    try {
                        // The array's length is not checked, so any non-null array counts as
                        // success. Input that decode rejects throws into the catch and ends in
                        // onError.
                        final PointStatusResponse[] response1 = JSON.decode(new String(data), PointStatusResponse[].class);
                        if (response1 != null) {
                            handler.post(() -> {
                                if (listener!=null) {
                                    listener.onPostExecute(response1);
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(() -> {
                        if (listener!=null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    handler.post(() -> {
                        if (listener!=null) {
                            listener.onError();
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers exceptions from the user singleton, the device id lookup, hashing or the
            // invalid-URL throw above.
            e.printStackTrace();
            handler.post(() -> {
                if (listener!=null) {
                    listener.onError();
                }
            });
        }
    }
}
