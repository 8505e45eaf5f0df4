/*
 * Loads the list of surveys with a GET to the URL from GMOResearchFragment.getSurveyListUrl and
 * decodes the JSON array into GMOResearchSurveyResponse objects. execute resolves the URL and
 * enqueues the call on the caller's thread. OkHttp's worker thread reads and decodes the reply,
 * then posts either the array or an error to the Listener through the Handler. A missing URL, a
 * network failure, an unreadable or absent body and undecodable JSON all lead to onError.
 */
package jp.teldera.app_barcodereader.connect.gmoresearch;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.fragment.GMOResearchFragment;
import jp.teldera.app_barcodereader.model.json.response.GMOResearchSurveyResponse;

import net.arnx.jsonic.JSON;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class GMOResearchSurveyTask {
    private final Handler handler;
    private final Listener listener;
    public GMOResearchSurveyTask(Handler handler, Listener listener) {
        this.handler = handler;
        this.listener = listener;
    }
    public void execute(final Context context) {
        try {
            String url = GMOResearchFragment.getSurveyListUrl(context);
            if (url == null)
                throw new Exception("url is null");

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();

            // Built per call; read and write timeouts keep OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS) // タイムアウト
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] data = null;
                    // A read error is only logged and leaves data null; the null check below then
                    // posts onError directly instead of calling onFailure, with the same result
                    // for the listener.
                    try (ResponseBody respBody = response.body()) {
                        if (respBody != null) {
                            data = respBody.bytes();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    if (data == null) {
                        handler.post(() -> {
                            if (listener != null) {
                                listener.onError();
                            }
                        });
                        return;
                    }
                    try {
                        // Only a null result or an exception counts as failure; the array's length
                        // is not checked, so a reply that decodes to an empty array still goes to
                        // onPostExecute.
                        GMOResearchSurveyResponse[] responseModel = JSON.decode(new String(data), GMOResearchSurveyResponse[].class);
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
            // Reports synchronous failures, such as the null URL, on the handler thread.
            ex.printStackTrace();
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
        }
    }

    /**
     * onPostExecute gets the decoded array, which may be empty; both methods run on the handler's
     * thread.
     */
    public interface Listener {
        void onPostExecute(GMOResearchSurveyResponse[] response);
        void onError();
    }
}
