/*
 * Requests collaboration-campaign result information by POSTing a JSON body with the user's id and
 * the event id. It reports back through a listener on a supplied Handler's thread. execute
 * validates the id, posts onPreExecute, encodes with JSONIC and enqueues the call with OkHttp. The
 * callback decodes the reply into CollaboCampaignResultResponse and passes its result string to
 * onPostExecute. Any exception caught along the way, a null decode or an OkHttp failure posts
 * onError.
 */
package jp.teldera.app_barcodereader.connect.collabo;

import android.os.Handler;

import java.io.IOException;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.CollaboCampaignResultRequest;
import jp.teldera.app_barcodereader.model.json.response.CollaboCampaignResultResponse;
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
 * コラボキャンペーンAPI 結果情報取得API 実行所
 */
public class CollaboCampaignResultTask {

    private static final String BASE_URL = ConnectConfig.URL_COLLABO_CAMPAIGN_RESULT;

    private final Handler handler;
    /**
     * This may be null; every post checks it before calling.
     */
    private final Listener listener;

    public interface Listener {
        void onPreExecute();
        void onPostExecute(String strResult);
        void onError();
    }

    public CollaboCampaignResultTask(Handler handler, Listener listener){
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * Each call builds its own request and client. Repeated calls therefore produce independent
     * onPreExecute and result or error sequences, in whatever order the replies arrive.
     */
    public void execute(final String inputEventId) {
        try {
            if(inputEventId == null) {
                throw new Exception("eventId is null");
            }

            handler.post(() -> {
                if (listener != null) {
                    listener.onPreExecute();
                }
            });

            // API実行
            CollaboCampaignResultRequest request = new CollaboCampaignResultRequest();
            // The id is read from the User singleton at call time and encoded straight away. A
            // later change to the user does not alter a request already sent.
            request.iconitId = User.getInstance().getIconitId();
            request.eventId = inputEventId;

            // net.arnx.jsonicでエンコード
            RequestBody body = RequestBody.create(JSON.encode(request), MediaType.parse("application/json; charset=utf-8"));

            // body holds the JSONIC encoding of the request's fields, written as UTF-8 per the
            // media type's charset.
            Request httpRequest = new Request.Builder()
                    .url(BASE_URL)
                    .post(body)
                    .build();

            new OkHttpClient().newCall(httpRequest).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // Closing the body here frees the connection before decoding starts, even if
                    // reading fails.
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
                        final CollaboCampaignResultResponse decodedResponse = JSON.decode(new String(data), CollaboCampaignResultResponse.class);

                        // Success rests only on decoding to a non-null object; the HTTP status is
                        // not looked at.
                        if (decodedResponse != null) {
                            // 処理結果
                            handler.post(() -> {
                                if (listener != null) listener.onPostExecute(decodedResponse.result);
                            });
                            return;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This is reached when decoding threw or gave null; the early return above
                    // keeps it from firing after a success.
                    handler.post(() -> {
                        if (listener != null) listener.onError();
                    });
                }

                @Override
                public void onFailure(Call call, final IOException e) {
                    // The IOException is not passed on; the listener only learns that the request
                    // failed.
                    handler.post(() -> {
                        if (listener != null) listener.onError();
                    });
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> {
                if (listener != null) listener.onError();
            });
        }
    }
}
