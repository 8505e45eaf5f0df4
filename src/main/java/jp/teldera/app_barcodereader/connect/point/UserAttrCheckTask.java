/*
 * Posts the current user's iconitId to ConnectConfig.URL_USERATTR and reports the boolean result
 * field of the reply to a listener on the Handler's thread. Unlike the point tasks, the id is sent
 * as read from User, not passed through SHA1Util. The OkHttp callback decodes the body into
 * UserAttrCheckResponse and forwards only that field. A missing body, undecodable JSON, a network
 * failure or an exception before queueing ends in onError instead.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.UserAttrCheckRequest;
import jp.teldera.app_barcodereader.model.json.response.UserAttrCheckResponse;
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

public class UserAttrCheckTask {
    public interface Listener {
        void onPostExecute(boolean result);
        void onError();
    }
    private final Listener listener;
    private final Handler handler;
    /**
     * The handler must be non-null since every result is posted through it. The listener may be
     * null.
     */
    public UserAttrCheckTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Asynchronous: this returns right after enqueue, and the boolean arrives later via the
     * listener.
     */
    public void execute() {
        try {
            User.getInstance().getIconitId();
            final UserAttrCheckRequest request = new UserAttrCheckRequest();
            request.iconitId = User.getInstance().getIconitId();
            final String json = JSON.encode(request);
            // RequestBody.create with this media type encodes the JSON string as UTF-8, matching
            // the declared charset.
            final RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; the outer
            // catch turns that into onError.
            final Request req = new Request.Builder().url(ConnectConfig.URL_USERATTR).post(body).build();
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
                    // An empty-but-present body still gives a zero-length array and goes on to
                    // decoding; only a missing or unreadable body ends as onError here.
                    if (data == null) {
                        handler.post(() -> {
                            if (listener!=null) {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    try {
                        // The boolean is forwarded as decoded, so both true and false are
                        // successful replies. onError means the reply could not be read or
                        // decoded, not that the answer was false.
                        final UserAttrCheckResponse response1 = JSON.decode(new String(data), UserAttrCheckResponse.class);
                        if (response1 != null) {
                            handler.post(() -> {
                                if (listener!=null) {
                                    listener.onPostExecute(response1.result);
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
            // Any exception while building or queueing the request is reported the same way as a
            // network failure.
            e.printStackTrace();
            handler.post(() -> {
                if (listener!=null) {
                    listener.onError();
                }
            });
        }
    }
}
