/*
 * Request methods for ApiRequest, each holding its verb text.
 */
package rewards.net;

/**
 * Supported request method
 */
public enum HttpMethod {
    GET("GET"), POST("POST");

    private final String value;

    private HttpMethod(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
