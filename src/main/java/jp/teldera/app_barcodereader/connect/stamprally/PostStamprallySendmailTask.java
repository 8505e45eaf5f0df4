/*
 * Sends a stamp-rally mail request. execute builds a JSON body from the current user's iconitId
 * plus the given event ID and mail address, then posts it asynchronously with OkHttp. Every
 * Listener call is posted to the supplied Handler, so callbacks run on that Handler's thread
 * rather than on OkHttp's worker thread. onPreExecute is posted before the request is built, and
 * onPostExecute or onError follows.
 */
package jp.teldera.app_barcodereader.connect.stamprally;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.StamprallySendmailRequest;
import jp.teldera.app_barcodereader.model.json.response.StamprallySendmailResponse;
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

public class PostStamprallySendmailTask {

    private final Handler handler;
    private final Listener listener;

    public interface Listener {
        void onPreExecute();
        void onPostExecute(String result);
        void onError();
    }

    public PostStamprallySendmailTask(final Handler handler, final Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void execute(final String eventId, final String mailaddr) {

        try {
            // A null argument throws here so that the outer catch posts onError; in that case
            // onPreExecute is never posted.
            if (eventId == null) throw new Exception("eventId is null");
            if (mailaddr == null) throw new Exception("mailaddr is null");

            // The call is posted rather than made directly so that the listener runs on the
            // handler's thread; each post tolerates a null listener.
            handler.post(() -> { if (listener != null) listener.onPreExecute(); });

            // リクエストパラメータを作成
            final StamprallySendmailRequest param = new StamprallySendmailRequest();
            // The user ID is taken from the User singleton, not from the caller.
            param.iconitId = User.getInstance().getIconitId();
            param.eventId = eventId;
            param.mailaddr = mailaddr;

            // HTTPSリクエスト(JSON形式)を作成
            final RequestBody requestBody = RequestBody.create(JSON.encode(param), MediaType.parse("application/json; charset=utf-8"));
            final Request request = new Request.Builder()
                    .url(ConnectConfig.URL_STAMPRALLY_SENDMAIL)
                    .post(requestBody)
                    .build();
            // A new client is built for each call with a 60-second connect timeout; the read and
            // write timeouts stay at OkHttp's defaults.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();

            //リクエスト実行
            client.newCall(request).enqueue(new Callback() {
                // enqueue returns at once, and these callbacks run later on an OkHttp worker
                // thread, which is why each result goes through handler.post.
                @Override
                public void onResponse(okhttp3.Call call, Response response) throws IOException {
                    byte[] data = null;
                    // try-with-resources closes the body even when reading fails; a read
                    // IOException leaves data null.
                    try (final ResponseBody responseBody = response.body()) {
                        data = responseBody != null ? responseBody.bytes() : null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A missing or unreadable body ends in onError.
                    if (data == null) {
                        handler.post(() -> { if (listener != null) listener.onError(); });
                        return;
                    }

                    try {
                        // The HTTP status code is not consulted, so any body that decodes to a
                        // non-null response object is delivered as res.result.
                        final StamprallySendmailResponse res = JSON.decode(new String(data), StamprallySendmailResponse.class);
                        if (res != null) {
                            // The return skips the trailing onError post.
                            handler.post(() -> { if (listener != null) listener.onPostExecute(res.result);});
                            return;
                        }
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                    // This is reached when decoding throws or yields null.
                    handler.post(() -> { if (listener != null) listener.onError(); });
                }
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    // Network errors, timeouts and cancelled calls arrive here.
                    handler.post(() -> { if (listener != null) listener.onError(); });
                }
            });

        } catch (final Exception ex) {
            ex.printStackTrace();
            // This catches the argument checks and any failure while building the request, before
            // anything is enqueued.
            handler.post(() -> { if (listener != null) listener.onError(); });
        }

    }

}
