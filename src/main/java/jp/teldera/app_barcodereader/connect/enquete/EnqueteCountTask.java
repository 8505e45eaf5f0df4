/*
 * Sends the device id and the user's iconit id as a JSON POST to the enquete count endpoint and
 * hands the decoded EnqueteCountResponse to a Listener. execute builds the request on the calling
 * thread and enqueues it, so OkHttp runs the Callback on its own worker thread. Every listener
 * call is then posted through the Handler, so it runs on that handler's Looper thread. Errors
 * while building the request, reading the body or decoding the JSON end in Listener.onError rather
 * than in an exception for the caller.
 */
package jp.teldera.app_barcodereader.connect.enquete;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.EnqueteCountRequest;
import jp.teldera.app_barcodereader.model.json.response.EnqueteCountResponse;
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

public class EnqueteCountTask {
    /**
     * Every listener call is posted here, so OkHttp's callback thread never touches the listener
     * directly.
     */
    private final Handler handler;
    /**
     * May be null; each posted runnable checks it, so with a null listener the result is just
     * dropped.
     */
    private final Listener listener;
    public EnqueteCountTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }
    public void execute(final Context context) {
        try {
            // Any exception from here up to enqueue is caught by the outer catch below and
            // reported as onError.
            String device = PointMissionManager.getInstance().getDeviceId(context);

            EnqueteCountRequest requestModel = new EnqueteCountRequest();
            requestModel.device = device;
            requestModel.iconit = User.getInstance().getIconitId();
            String body = JSON.encode(requestModel);

            Request request = new Request.Builder()
                    .url(ConnectConfig.URL_ENQUETE_COUNT)
                    .post(RequestBody.create(body, MediaType.parse("application/json; charset=utf-8")))
                    .build();

            // A new client is built for every execute call; only the connect timeout is changed,
            // and read and write timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS) // タイムアウト
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // try-with-resources closes the body even if reading fails; a read error is
                    // only logged and leaves data null, so the check below sends it to onFailure.
                    try (ResponseBody respBody = response.body()) {
                        if (respBody != null) {
                            data = respBody.bytes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // The HTTP status is not examined, so any body that decodes to a non-null
                        // model counts as success; new String uses the platform default charset,
                        // which is UTF-8 on Android.
                        EnqueteCountResponse responseModel = JSON.decode(new String(data), EnqueteCountResponse.class);
                        if (responseModel != null) {
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(responseModel);
                                }
                            });
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Reached when decoding returned null or threw.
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
        } catch (Exception ex) {
            // Catches synchronous failures, such as a URL that Request.Builder rejects, and still
            // reports them on the handler thread, the same as network errors.
            ex.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Implemented by the caller; both methods run on the handler's thread, not on OkHttp's.
     */
    public interface Listener {
        void onPostExecute(EnqueteCountResponse response);
        void onError();
    }
}
