/*
 * Fetches the enquete status for the current user and reports it to a Listener on the thread that
 * called execute. execute captures a Handler, then on a fresh single-thread executor builds a JSON
 * POST carrying the user's iconitId and enqueues it with OkHttp. The response body is decoded into
 * an EnqueteStatusResponse; a decoded object goes to onPostExecute, while a missing body, a failed
 * read, a decode error, a null result or a network failure each lead to onError.
 */
package jp.teldera.app_barcodereader.connect.enquete.trend;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.Executors;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.json.request.EnqueteStatusRequest;
import jp.teldera.app_barcodereader.model.json.response.EnqueteStatusResponse;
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
 * アンケートのステータスの取得
 */
public class EnqueteStatusTask {

    /**
     * Callbacks are delivered through the Handler captured in execute, so they run on that thread;
     * onError carries no detail about the cause.
     */
    public interface Listener {
        void onPostExecute(EnqueteStatusResponse response);
        void onError();
    }

    /**
     * May be null; each posted callback checks it first, so a null listener simply drops the
     * result.
     */
    private final Listener listener;

    public EnqueteStatusTask(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns at once; the request is built off the caller's thread and the answer arrives later
     * through the Listener.
     */
    public void execute() {
        // The no-argument Handler binds to the current thread's Looper and throws if there is
        // none, so execute must be called on a Looper thread.
        Handler handler = new Handler();
        // A new executor is created per call; it only builds the request, since enqueue hands the
        // network work to OkHttp's own threads.
        Executors.newSingleThreadExecutor()
                .submit(() -> {
                    /////////////////////
                    // request
                    /////////////////////
                    EnqueteStatusRequest request = new EnqueteStatusRequest();
                    // The body is the JSON encoding of this object, so only the current User's
                    // iconitId is sent.
                    request.iconitId = User.getInstance().getIconitId();

                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    RequestBody body = RequestBody.create(JSON.encode(request), mediaType);
                    String url = ConnectConfig.URL_ENQUETE_STATUS;
                    Request req = new Request.Builder()
                            .url(url)
                            .post(body)
                            .build();

                    OkHttpClient client = new OkHttpClient();
                    Call call = client.newCall(req);
                    // onResponse is called for any HTTP status; only the body decides between
                    // success and error here.
                    call.enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response res) throws IOException {
                            /////////////////////
                            // response
                            /////////////////////
                            byte[] response = null;
                            // try-with-resources closes the body even when bytes() throws; a read
                            // failure leaves response null.
                            try (ResponseBody responseBody = res.body()) {
                                response = responseBody != null ? responseBody.bytes() : null;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Covers both an absent body and a failed read; going through
                            // onFailure makes the listener get onError.
                            if (response == null) {
                                onFailure(call, new IOException("response data is null"));
                                return;
                            }
                            try {
                                // The bytes are decoded with the platform default charset, not one
                                // taken from the response headers.
                                String strData = new String(response);
                                EnqueteStatusResponse data = JSON.decode(strData, EnqueteStatusResponse.class);
                                if (data != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onPostExecute(data);
                                            }
                                        }
                                    });
                                    // Returning here skips the error post below after a successful
                                    // post.
                                    return;
                                }
                            } catch (Exception e) {
                                // Parse errors are only logged and fall through to onError.
                                e.printStackTrace();
                            }
                            // Reached when decoding produced null or threw.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Also invoked from onResponse when there is no body, so network and
                            // read failures both end here.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onError();
                                    }
                                }
                            });
                        }
                    });
                });
    }

}
