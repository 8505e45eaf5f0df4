/*
 * Runs HTTPS requests described by an HttpRequest and reports every outcome as an HttpResult
 * instead of throwing. openConnection2 builds the URL with encoded query parameters and applies
 * the request's timeouts and cache flag; performRequest then sends headers and body and reads the
 * reply, while downloadFile streams a 200 reply into a file and broadcasts progress. runAsync
 * moves performRequest onto a shared AsyncRunner and hands its result to a ResultDispatcher. Local
 * failures carry their own codes: 701 for downloads and 702 for ordinary requests.
 */
package io.privonor.core.net;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public abstract class HttpRequestExecutor {

    public static void runAsync(@NonNull final HttpRequest request, @NonNull final RequestCallbackInfo info) {
        try {

            // The runner is created on the first call and the same instance is reused by every
            // later call.
            if (AsyncRunner.instance == null) {
                AsyncRunner.instance = new AsyncRunner();
            }
            AsyncRunner.instance.execute(() -> performRequest(request), new ResultDispatcher(info));
        } catch (Exception e) {
            Logger.log("w", "PrivonorBackend", "Error running results", e);
        }
    }


    @NonNull
    public static HttpResult performRequest(@NonNull HttpRequest request) {
        HttpsURLConnection connection = null;
        try {
            URLConnection urlConnection = openConnection2(request);
            // A plain http connection is rejected here, and the catch below turns that into a 702
            // result.
            if (urlConnection instanceof HttpsURLConnection) {
                connection = (HttpsURLConnection) urlConnection;

            } else {
                throw new IllegalStateException("Only Https connection allowed or set allowHttp in the HttpRequest");
            }
            connection.setRequestMethod(request.method);

            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            // The body has to be written before connect and before the response code is read.
            HttpUtils.writeBody(request, connection);
            connection.connect();
            final int status = connection.getResponseCode();
            // Any 2xx status, for example 204, takes this branch; the raw bytes are kept and also
            // decoded to text through readFully.
            if (status >= 200 && status < 300) {
                byte[] body = readResponseBody(connection);
                return new HttpResult(status, HttpUtils.readFully(new ByteArrayInputStream(body)), null, body);
            } else {
                // For a non-2xx status the error stream text becomes errorBody, and the server
                // status is used as both the result status and the exception code.
                return new HttpResult(status, null, new HttpStatusException(HttpUtils.readFully(connection.getErrorStream()), status, 0));
            }
        } catch (Exception e) {
            // This also catches the code-700 exception thrown by openConnection2 for a URL not
            // starting with "http", so that case reaches the caller as 702 with the 700 exception
            // as its cause.
            return new HttpResult(702, null, new HttpStatusException("HTTP request failed", e, 702));
        } finally {
            // connection stays null when opening or the https check failed, so there is nothing to
            // disconnect then.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @NonNull
    public static HttpResult downloadFile(@NonNull HttpRequest request, @NonNull String dirPath, @NonNull String fileName, @Nullable DownloadContext downloadContext) {
        HttpsURLConnection urlConnection = null;
        InputStream downloadStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A connection that is not HttpsURLConnection fails this cast, and the catch reports
            // it as 701.
            urlConnection = (HttpsURLConnection) openConnection2(request);
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                urlConnection.setRequestProperty(e.getKey(), e.getValue());
            }
            // This replaces the connect timeout set from the request in openConnection2 with one
            // second.
            urlConnection.setConnectTimeout(1000);
            HttpUtils.writeBody(request, urlConnection);
            urlConnection.connect();
            final int status = urlConnection.getResponseCode();
            // Only exactly 200 writes a file; an existing file with the same name is overwritten.
            if (status == 200) {
                File dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File newFile = new File(dir, fileName);
                fileOutputStream = new FileOutputStream(newFile);
                downloadStream = urlConnection.getInputStream();
                byte[] byteArray = new byte[1024 * 32];
                int loaded = 0;
                int current;

                // getContentLength gives -1 when the length is unknown, and then the loaded ==
                // total check inside the loop never matches.
                final int total = urlConnection.getContentLength();
                while ((current = downloadStream.read(byteArray)) != -1) {
                    fileOutputStream.write(byteArray, 0, current);
                    loaded = loaded + current;
                    // One broadcast is sent per read; for total 70000 with reads of 32768, 32768
                    // and 4464 bytes, progress goes 32768, 65536, 70000, and the last read clears
                    // "ba".
                    if (downloadContext != null) {
                        Intent intent = new Intent();
                        intent.setAction("io.privonor.sdk.DOWNLOAD_PROGRESS");
                        intent.putExtra("total", total);
                        intent.putExtra("progress", loaded);
                        if (total == loaded) {
                            downloadContext.holder.settings.put("ba", Boolean.FALSE);
                        }
                        downloadContext.context.sendBroadcast(intent);
                    }
                }
                // A final broadcast reports progress equal to total and clears "ba" whenever at
                // least one byte arrived, which covers the case where the length was unknown.
                if (downloadContext != null && loaded > 0) {
                    Intent intent = new Intent();
                    intent.setAction("io.privonor.sdk.DOWNLOAD_PROGRESS");
                    intent.putExtra("total", total);
                    intent.putExtra("progress", total);
                    downloadContext.holder.settings.put("ba", Boolean.FALSE);
                    downloadContext.context.sendBroadcast(intent);
                }
                fileOutputStream.flush();
                return new HttpResult(status, null, null);
            } else {
                return new HttpResult(status, null, new HttpStatusException(HttpUtils.readFully(urlConnection.getErrorStream()), status, 0));
            }
        } catch (Exception e) {
            return new HttpResult(701, null, new HttpStatusException("Unable To Download a request", e, 701));
        } finally {
            HttpUtils.closeQuietly(downloadStream);
            HttpUtils.closeQuietly(fileOutputStream);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    public static byte[] readResponseBody(@NonNull HttpsURLConnection urlConnection) throws IOException {
        String contentEncoding = urlConnection.getContentEncoding();
        // Only a Content-Encoding of exactly "gzip" is decompressed; any other value returns the
        // bytes as received.
        if ("gzip".equals(contentEncoding)) {
            return HttpUtils.readBytes(new GZIPInputStream(urlConnection.getInputStream()));
        } else {
            return HttpUtils.readBytes(urlConnection.getInputStream());
        }
    }

    @NonNull
    public static URLConnection openConnection2(@NonNull HttpRequest request) throws HttpStatusException, IOException {
        // The check is only on the "http" prefix, so both http and https URLs pass here.
        if (!request.url.startsWith("http")) {
            throw new HttpStatusException("There is no HOST for the provided url: " + request.url, 700);
        }
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(request.url);
        if (request.params != null && !request.params.isEmpty()) {
            int c = 0;
            for (Map.Entry<String, String> entries :
                    request.params.entrySet()) {
                try {
                    if (c == 0) {
                        urlBuilder.append("?");
                    } else {
                        urlBuilder.append("&");
                    }
                    urlBuilder.append(String.format("%s=%s",
                            entries.getKey(),
                            URLEncoder.encode(entries.getValue(), "UTF-8")));
                    c++;
                } catch (UnsupportedEncodingException ex) {
                    Log.e("PrivonorNetwork", "Unable to encode params");
                }
            }
        }
        // A malformed URL throws MalformedURLException, an IOException, to the caller.
        URL url = new URL(urlBuilder.toString());
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setDoInput(true);
        connection.setUseCaches(request.useCaches);
        return connection;
    }
}
