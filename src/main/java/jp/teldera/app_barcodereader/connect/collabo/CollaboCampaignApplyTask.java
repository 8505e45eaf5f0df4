/*
 * Sends a collaboration-campaign apply request as a JSON POST and reports the outcome through a
 * listener, always by posting to a supplied Handler. execute validates the event id, posts
 * onPreExecute, encodes the user's id and the event id with JSONIC and enqueues the call, so it
 * returns before any reply arrives. The reply body is decoded into CollaboCampaignApplyResponse
 * and its result string is posted to onPostExecute. A network failure, a decode exception, a null
 * decode or an exception while building the request posts onError instead.
 */
package jp.teldera.app_barcodereader.connect.collabo;

import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.CollaboCampaignApplyRequest;
import jp.teldera.app_barcodereader.model.json.response.CollaboCampaignApplyResponse;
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
 * コラボキャンペーンAPI 応募API 実行所
 */
public class CollaboCampaignApplyTask {

    private static final String BASE_URL = ConnectConfig.URL_COLLABO_CAMPAIGN_APPLY;

    /**
     * Every listener callback, including the one in the outer catch, is posted through this
     * handler, so it must not be null.
     */
    private final Handler handler;
    private final Listener listener;

    public interface Listener {
        void onPreExecute();
        void onPostExecute(String strResult);
        void onError();
    }

    public CollaboCampaignApplyTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    public void execute(final String inputEventId) {
        try {
            // A null id throws before onPreExecute is posted, so in this case the listener gets
            // onError with no preceding onPreExecute.
            if(inputEventId == null) {
                throw new Exception("eventId is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });

            // API実行
            CollaboCampaignApplyRequest request = new CollaboCampaignApplyRequest();
            request.iconitId = User.getInstance().getIconitId();
            request.eventId = inputEventId;

            // net.arnx.jsonicでエンコード
            RequestBody body = RequestBody.create(
                    JSON.encode(request),
                    MediaType.parse("application/json; charset=utf-8"));

            Request httpRequest = new Request.Builder()
                    .url(BASE_URL)
                    .post(body)
                    .build();

            // A new client is built on each call, and enqueue returns at once. onResponse or
            // onFailure later runs on an OkHttp worker thread, which is why each branch posts back
            // to the handler.
            new OkHttpClient().newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // try-with-resources closes the body once its bytes are read, even if bytes()
                    // throws.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            data = responseBody.bytes();
                        }
                    }
                    if (data == null) {
                        throw(new IOException("response data is null"));
                    }
                    try {
                        // net.arnx.jsonic でデコード
                        final CollaboCampaignApplyResponse decodedResponse = JSON.decode(new String(data), CollaboCampaignApplyResponse.class);

                        // The HTTP status code is not checked, so only a decode to a non-null
                        // object counts as success.
                        if (decodedResponse != null) {
                            // 処理結果
                            handler.post(() -> {
                                if (listener != null) {
                                    listener.onPostExecute(decodedResponse.result);
                                }
                            });
                            // Returning here skips the onError post below. Once the body is read,
                            // the listener therefore gets exactly one of onPostExecute or onError.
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
            // If the exception came after onPreExecute was posted, the listener sees onPreExecute
            // and then onError, in the handler's queue order.
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }
}
