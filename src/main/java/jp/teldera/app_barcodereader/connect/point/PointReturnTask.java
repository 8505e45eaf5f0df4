/*
 * Sends a point-return request for one returnId and reports the outcome to a listener on the
 * thread of the supplied Handler. execute puts the user's iconitId and the returnId into a
 * PointReturnRequest, after passing each through SHA1Util.encryptNoLineFeed. It encodes the
 * request as JSON and POSTs it asynchronously with OkHttp. The OkHttp callback reads the body,
 * decodes it into a PointReturnResponse and posts either onPostExecute or onError through the
 * handler. Setup exceptions, network failures, unreadable bodies and undecodable JSON all surface
 * as onError.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.PointReturnRequest;
import jp.teldera.app_barcodereader.model.json.response.PointReturnResponse;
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

public class PointReturnTask {
    public interface Listener {
        void onPostExecute(final PointReturnResponse response);
        void onError();
    }
    private final Listener listener;
    private final Handler handler;
    /**
     * The handler is used without a null check on every path, so it must be non-null. A null
     * listener is allowed and just drops the result.
     */
    public PointReturnTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Returns as soon as the call is queued, and the outcome arrives later through the listener.
     */
    public void execute(final String returnId) {
        try {
            final String iconitId = User.getInstance().getIconitId();
            final PointReturnRequest request = new PointReturnRequest();
            request.iconitId = SHA1Util.encryptNoLineFeed(iconitId);
            request.returnId = SHA1Util.encryptNoLineFeed(returnId);
            final String json = JSON.encode(request);
            final RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            final Request req = new Request.Builder().url(ConnectConfig.URL_POINT_RETURN).post(body).build();
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
            // enqueue runs the callback on an OkHttp worker thread, which is why each listener
            // call below is wrapped in handler.post.
            client.newCall(req).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // try-with-resources closes the body even when reading throws. bytes() loads
                    // the whole body into memory, and a read failure leaves data null.
                    try (ResponseBody resBody = response.body()) {
                        if (resBody != null) {
                            data = resBody.bytes();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // With no body, or when reading it failed, the error is passed to onFailure,
                    // which posts onError to the listener.
                    if (data == null) {
                        onFailure(call, new IOException("response data is null"));
                        return;
                    }
                    try {
                        // The HTTP status code is not examined, so any readable body is decoded.
                        // Text that decode rejects throws into the catch, and a null result falls
                        // through; both end in the onError post below.
                        final PointReturnResponse response1 = JSON.decode(new String(data), PointReturnResponse.class);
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
            // Reached if User.getInstance, hashing, JSON encoding or Request.Builder.url throws
            // before the call is queued. The caller sees this exactly as it sees a network
            // failure.
            e.printStackTrace();
            handler.post(() -> {
                if (listener!=null) {
                    listener.onError();
                }
            });
        }
    }
}
