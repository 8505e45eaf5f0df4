/*
 * Sends HTTP requests with HttpURLConnection, on a new single-thread executor for each request.
 * sendRequest submits runRequest, runRequest calls executeRequest, and executeRequest uses
 * openConnection to configure the connection, write any POST body and connect. It then maps the
 * outcome to a Result. Failures to open the connection are returned at once with their own codes.
 * Exceptions while reading the response cause the whole request to be opened and sent again while
 * retries remain. The listener is called on the executor's thread, not the main thread.
 */
package jp.obnotia.sscore.vamp.http;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

/** @hide */
final class HttpClient extends SSCoreHttpClient {

    /**
     * The last opened connection is kept here.
     */
    public HttpURLConnection connection;

    @NonNull
    public final HttpURLConnection openConnection(@NonNull SSCoreHttpRequest request)
            throws IOException, SSCoreHttpRequest.InvalidRequestParameterException {
        HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
        // The field is overwritten on every call, so it holds whichever connection was opened most
        // recently, from any thread.
        this.connection = connection;

        connection.setUseCaches(request.useCaches);
        connection.setRequestMethod(request.method.name());
        connection.setConnectTimeout(request.connectTimeout.milliseconds);
        connection.setReadTimeout(request.readTimeout.milliseconds);

        try {
            @NonNull final SSCoreHttpRequest.Headers headers = request.headers.getOrThrow();
            // Headers are copied before iterating, and each entry is added as a request property.
            // An absent headers Optional is skipped through the NotPresentException catch.
            @NonNull final HashMap<String, String> hash = new HashMap<>(headers.values);
            @NonNull final Set<String> keys = hash.keySet();

            for (String key : keys) {
                connection.addRequestProperty(key, hash.get(key));
            }
        } catch (Optional.NotPresentException ignored) {}

        // Method, headers and output mode must be set before getOutputStream or connect, because
        // HttpURLConnection rejects these settings once connected.
        if (request.method == SSCoreHttpRequest.Method.POST) {
            connection.setDoInput(true);
            connection.setDoOutput(true);

            try {
                byte[] postData = request.parameters.getOrThrow().toBytes();
                // An empty body writes nothing, so the stream is opened only when there are bytes
                // to send. Absent parameters are skipped like absent headers.
                if (postData.length > 0) {
                    BufferedOutputStream os = null;
                    try {
                        os = new BufferedOutputStream(connection.getOutputStream());
                        os.write(postData);
                        os.flush();
                    } catch (IOException e) {
                        SSCoreLogger.RELEASE.error("Failed to write data to output stream.");
                        throw e;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                SSCoreLogger.RELEASE.error("Failed to close output stream.");
                            }
                        }
                    }
                }
            } catch (Optional.NotPresentException ignored) {}
        }

        connection.connect();

        return connection;
    }

    /**
     * retryCount is the number of retries left, not the number of attempts made. Each retry calls
     * this method again, which opens a fresh connection.
     */
    @NonNull
    public final Result executeRequest(@NonNull SSCoreHttpRequest request, int retryCount) {
        // Open connection
        HttpURLConnection connection;
        try {
            connection = openConnection(request);
        } catch (SSCoreHttpRequest.InvalidRequestParameterException e) {
            SSCoreLogger.RELEASE.errorWithException("Invalid request parameters.", e);
            return Result.failure(new SSCoreHttpException(
                    SSCoreHttpException.Code.INVALID_REQUEST_PARAMETER,
                    e.getMessage() != null ? e.getMessage() : ""));
        } catch (Exception e) {
            SSCoreLogger.RELEASE.errorWithException("Failed to open connection.", e);
            return Result.failure(new SSCoreHttpException(
                    SSCoreHttpException.Code.OPEN_CONNECTION_FAILED,
                    e.getMessage() != null ? e.getMessage() : ""));
        }

        try {
            int statusCode = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();

            SSCoreLogger.RELEASE.debug("HTTP request finished. HTTP status code is "
                    + statusCode + ". " + responseMessage);

            // Status 200 to 399 counts as success. Any other status returns ERROR_STATUS_CODE at
            // once, with no retry.
            if (200 <= statusCode && statusCode < 400) {
                connection.getHeaderFields();
                // The unread response stream is handed to SSCoreHttpResponse, so closing it is
                // left to whoever consumes that response.
                InputStream is = connection.getInputStream();
                return Result.success(new SSCoreHttpResponse(statusCode, is));
            } else {
                return Result.failure(new SSCoreHttpException(
                        SSCoreHttpException.Code.ERROR_STATUS_CODE,
                        "HTTP status code is " + statusCode));
            }
        } catch (Exception e) {
            SSCoreLogger.RELEASE.errorWithException("HTTP request failed.", e);

            // The log shows the attempt number. With request.retryCount 3, the first retry prints
            // 3 - 3 + 1 = 1 and the next prints 3 - 2 + 1 = 2.
            if (retryCount > 0) {
                SSCoreLogger.RELEASE.debug("Retries HTTP request: "
                        + (request.retryCount - retryCount + 1) + "count(s)");
                return executeRequest(request, --retryCount);
            }

            SSCoreLogger.RELEASE.errorWithException("HTTP request finished with error.", e);
            return Result.failure(new SSCoreHttpException(
                    SSCoreHttpException.Code.REQUEST_FAILED,
                    e.getMessage() != null ? e.getMessage() : ""));
        }
    }

    @WorkerThread
    private void runRequest(@NonNull SSCoreHttpRequest request,
                            @Nullable OnRequestCompleteListener listener) {
        SSCoreLogger.RELEASE.debug("HTTP request is starting...");

        // The retry budget starts from the request's own retryCount. The Result is final by the
        // time the listener sees it.
        @NonNull final Result result = executeRequest(request, request.retryCount);
        // The listener is called for both success and failure results.
        if (listener == null) {
            return;
        }

        listener.onRequestComplete(result);
    }

    @Override
    @MainThread
    public final void sendRequest(@NonNull SSCoreHttpRequest request,
                                  @Nullable OnRequestCompleteListener listener) {
        // Each request gets a new single-thread executor, which shuts down after the task finishes.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // shutdown right after submit lets the queued task finish and then lets the executor's
        // thread end.
        executorService.submit(() -> runRequest(request, listener));
        executorService.shutdown();
    }
}
