/*
 * Posts the current user's iconitId to ConnectConfig.URL_USERLOGIN_CHECK and turns the reply into
 * a boolean for a listener on the Handler's thread. A reply counts only when it decodes into
 * UserLoginCheckResponse with result equal to "OK"; exist_flag then decides the boolean. Network
 * failures, unreadable bodies, any other result value and setup exceptions all report onError.
 */
package jp.teldera.app_barcodereader.connect.point;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.UserLoginCheckRequest;
import jp.teldera.app_barcodereader.model.json.response.UserLoginCheckResponse;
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

public class UserLoginCheckTask {
    public interface Listener {
        void onPostExecute(boolean result);
        void onError();
    }
    private final Listener listener;
    private final Handler handler;
    /**
     * The handler must be non-null because each outcome is posted to it. A null listener silently
     * drops results.
     */
    public UserLoginCheckTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void execute() {
        try {
            final UserLoginCheckRequest request = new UserLoginCheckRequest();
            // The request field is named iconit here, and the id is sent as read, not hashed.
            request.iconit = User.getInstance().getIconitId();
            final String json = JSON.encode(request);
            final RequestBody body = RequestBody.create(json, MediaType.parse("application/json; charset=utf-8"));
            final Request req = new Request.Builder().url(ConnectConfig.URL_USERLOGIN_CHECK).post(body).build();
            // A fresh client per call, with only the connect timeout raised to 60 seconds.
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
                    // A missing or unreadable body ends in onError.
                    if (data == null) {
                        handler.post(() -> {
                            if (listener!=null) {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    try {
                        final UserLoginCheckResponse response1 = JSON.decode(new String(data), UserLoginCheckResponse.class);
                        // The literal comes first so a null result counts as a mismatch instead of
                        // throwing. For example, {"result":"OK","exist_flag":1} gives
                        // onPostExecute(true), and exist_flag 0 or any other value gives false.
                        // {"result":"NG"} falls through to onError.
                        if (response1 != null && "OK".equals(response1.result)) {
                            handler.post(() -> {
                                if (listener!=null) {
                                    listener.onPostExecute(response1.exist_flag == 1);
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
            // Reached when User.getInstance, JSON encoding or Request.Builder.url throws before
            // the call is queued.
            e.printStackTrace();
            handler.post(() -> {
                if (listener!=null) {
                    listener.onError();
                }
            });
        }
    }
}
