package jp.obnotia.sscore.vamp.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import jp.obnotia.sscore.vamp.type.Optional;

/**
 * [ja] HTTPリクエストのためのデータを保持するクラスです。
 * <p>
 * [en] Holds data for HTTP request.
 * @see SSCoreHttpResponse
 */
public final class SSCoreHttpRequest {

    @NonNull public final URL url;
    @NonNull public final Method method;
    @NonNull public final Optional<Headers> headers;
    @NonNull public final Optional<Parameters> parameters;
    @NonNull public final Timeout connectTimeout;
    @NonNull public final Timeout readTimeout;
    public final boolean useCaches;
    public final int retryCount;

    public SSCoreHttpRequest(@NonNull  URL url,
                             @NonNull  Method method,
                             @NonNull  Optional<Headers> headers,
                             @NonNull  Optional<Parameters> parameters,
                             @NonNull  Timeout connectTimeout,
                             @NonNull  Timeout readTimeout) {
        this.url                    = url;
        this.method                 = method;
        this.headers                = headers;
        this.parameters             = parameters;
        this.connectTimeout         = connectTimeout;
        this.readTimeout            = readTimeout;
        // Requests made this way never use caches and never retry.
        this.useCaches              = false;
        this.retryCount             = 0;
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SSCoreHttpRequest {");
        sb.append("\nurl: ").append(url).append(",");
        sb.append("\nmethod: ").append(method.name()).append(",");
        sb.append("\nheaders: ").append(headers).append(",");
        sb.append("\nparameters: ").append(parameters).append(",");
        sb.append("\nconnectTimeout: ").append(connectTimeout).append(",");
        sb.append("\nreadTimeout: ").append(readTimeout).append(",");
        sb.append("\nuseCaches: ").append(useCaches).append(",");
        sb.append("\nretryCount: ").append(retryCount).append(",");
        sb.append("\n}");

        return sb.toString();
    }

    /**
     * [ja] HTTPリクエストのメソッドです。
     * <p>
     * [en] The HTTP request method.
     * @see GET
     * @see POST
     * @see Headers
     */
    public enum Method {

        /**
         * [ja] GETメソッドを意味します。
         * <p>
         * [en] GET method.
         * @see Headers
         */
        GET,

        /**
         * [ja] POSTメソッドを意味します。
         * <p>
         * [en] POST method.
         * @see Headers
         */
        POST
    }

    /**
     * [ja] HTTPリクエストのTry time outを定義します。
     * <p>
     * [en] Define the Try time out for an HTTP request.
     * @see Builder
     */
    public final static class Timeout {

        public final int milliseconds;

        /**
         * [ja] time out 時間を指定します。
         * <p>
         * [en] Specify the amount of time for time out.
         * @param milliseconds [ja] time out 時間 [en] the amount of time for time out
         */
        public Timeout(int milliseconds) {
            this.milliseconds = milliseconds;
        }

        @NonNull
        public static Timeout ofSeconds(int seconds) {
            // Seconds are multiplied by 1000, e.g. 5 gives 5000 ms; very large values overflow
            // int.
            return new Timeout(seconds * 1000);
        }

        @Override
        @NonNull
        public final String toString() {
            return milliseconds + "ms";
        }
    }

    /**
     * [ja] SSCoreHttpRequestを生成するための Builderです。
     * <p>
     * [en] Builder for generate a SSCoreHttpRequest.
     */
    public final static class Builder {

        @NonNull public final String url;
        @NonNull public Method method = Method.GET;
        @Nullable public Headers headers;
        @Nullable public Parameters parameters;
        /**
         * Default timeouts are 5 s to connect and 10 s to read.
         */
        @NonNull public Timeout connectTimeout = Timeout.ofSeconds(5);
        @NonNull public Timeout readTimeout = Timeout.ofSeconds(10);

        public Builder(@NonNull String url) {
            this.url = url;
        }

        @NonNull
        public final SSCoreHttpRequest build() throws MalformedURLException, InvalidRequestParameterException {
            final URL url;
            // GET parameters are added after "?" (or "&" when the URL already has a query) as UTF-8
            // text, with no further encoding; other methods keep the URL as given.
            if (method == Method.GET && parameters != null) {
                final byte[] bytes = parameters.toBytes();
                final String separator = this.url.contains("?") ? "&" : "?";
                final String newUrl = this.url + separator + new String(bytes, StandardCharsets.UTF_8);
                url = new URL(newUrl);
            } else {
                url = new URL(this.url);
            }
            return new SSCoreHttpRequest(
                    url, method,
                    new Optional<>(headers), new Optional<>(parameters),
                    connectTimeout, readTimeout
            );
        }
    }

    /**
     * [ja] HTTPリクエストのヘッダーを定義します。<br>
     * カスタムのヘッダーが必要な場合は put メソッドを使用してください。
     * <p>
     * [en] Define an HTTP header.<br>
     * Use put method when you need a custom header.
     */
    public static final class Headers {

        public final HashMap<String, String> values;

        public Headers() {
            this.values = new HashMap<>();
        }

        public Headers(@NonNull HashMap<String, String> values) {
            // The given map is copied, so later changes by the caller do not reach these headers.
            this.values = new HashMap<>(values);
        }
    }

    public interface Parameters {

        /** @hide */
        @NonNull
        byte[] toBytes();
    }

    public final static class InvalidRequestParameterException extends Exception {

        /** @hide */
        public InvalidRequestParameterException(@NonNull String message) {
            super(message);
        }
    }
}
