/*
 * Asks the collaboration-campaign service to send the result by mail. It POSTs a JSON body with
 * the user's id, the event id and a mail address, and reports the outcome to a listener through a
 * supplied Handler. execute rejects a null event id or address, posts onPreExecute, encodes the
 * request with JSONIC and enqueues it with OkHttp. The reply is decoded into
 * CollaboCampaignSendmailResponse, whose result string goes to onPostExecute. Network failures,
 * decode exceptions, a null decode and exceptions while building the request post onError.
 */
package jp.teldera.app_barcodereader.connect.collabo;

import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.CollaboCampaignSendmailRequest;
import jp.teldera.app_barcodereader.model.json.response.CollaboCampaignSendmailResponse;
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
 * コラボキャンペーンAPI 結果メール送信API 実行所
 */
public class CollaboCampaignSendmailTask {

    private static final String BASE_URL = ConnectConfig.URL_COLLABO_CAMPAIGN_SENDMAIL;

    private final Handler handler;
    /**
     * This may be null, and every callback checks it. The handler, by contrast, must be non-null,
     * because even the error path posts to it.
     */
    private final Listener listener;

    public interface Listener {
        void onPreExecute();
        void onPostExecute(String strResult);
        void onError();
    }

    public CollaboCampaignSendmailTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Both arguments must be non-null. Either being null goes straight to onError, with no
     * onPreExecute first.
     */
    public void execute(final String inputEventId, final String inputMailaddr) {
        try {
            if (inputEventId == null) {
                throw new Exception("eventId is null");
            }
            // This is checked after the event id, so when both are null the printed message names
            // only the event id.
            if (inputMailaddr == null) {
                throw new Exception("mailaddr is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });

            // API実行
            CollaboCampaignSendmailRequest request = new CollaboCampaignSendmailRequest();
            request.iconitId = User.getInstance().getIconitId();
            request.eventId = inputEventId;
            // The address is passed through unchanged; no format check happens on this side.
            request.mailaddr = inputMailaddr;

            // net.arnx.jsonicでエンコード
            RequestBody body = RequestBody.create(JSON.encode(request), MediaType.parse("application/json; charset=utf-8"));

            Request httpRequest = new Request.Builder()
                    .url(BASE_URL)
                    .post(body)
                    .build();

            // enqueue runs the call off the calling thread, so execute may be called from the main
            // thread.
            new OkHttpClient().newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // The body is closed after its bytes are read, whether or not bytes() throws.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            data = responseBody.bytes();
                        }
                    }
                    if (data == null) {
                        throw(new IOException("response data is null"));
                    }
                    // new String(data) decodes with the platform default charset, UTF-8 on
                    // Android. Invalid JSON throws into the catch below.
                    try {
                        // net.arnx.jsonic でデコード
                        final CollaboCampaignSendmailResponse decodedResponse = JSON.decode(new String(data), CollaboCampaignSendmailResponse.class);

                        // A null decode falls through to the onError post, just like a decode
                        // exception.
                        if (decodedResponse != null) {
                            // 処理結果
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(decodedResponse.result);
                                }
                            });
                            // Returning skips the onError post below, so a decoded reply yields
                            // only onPostExecute.
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    // This fires on connection errors, timeouts or cancellation, before any body
                    // exists.
                    handler.post(() -> {
                        if (listener != null) {
                            listener.onError();
                        }
                    });
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            // Reached for the null-argument checks or any exception while building the request;
            // onPreExecute may already be queued ahead of this.
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }
}
