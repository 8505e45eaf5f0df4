/*
 * Wraps a JSONObject as request parameters. toBytes serializes it to its JSON text, which
 * SSCoreHttpRequest.Builder appends to the URL for GET and HttpClient writes as the body for POST.
 */
package jp.obnotia.sscore.vamp.http;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class SSCoreHttpRequestJsonParameters implements SSCoreHttpRequest.Parameters {

    public final JSONObject json;

    public SSCoreHttpRequestJsonParameters(@NonNull JSONObject json) {
        this.json = json;
    }

    @Override
    @NonNull
    public final byte[] toBytes() {
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        return json.toString().getBytes();
    }

    @Override
    @NonNull
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("SSCoreHttpRequestJsonParameters {");
        sb.append("\njson: ").append(json);
        sb.append("\n}");

        return sb.toString();
    }

    public static final class Builder {

        public Builder(@NonNull JSONObject json) {
        }

        public Builder() {
            this(new JSONObject());
        }
    }
}
