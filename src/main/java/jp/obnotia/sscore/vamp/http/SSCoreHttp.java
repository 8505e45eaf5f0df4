package jp.obnotia.sscore.vamp.http;

/**
 * Holds the shared HTTP client that the SDK parts send their requests through.
 */
public final class SSCoreHttp {
    private static SSCoreHttpClient instance;

    public static synchronized SSCoreHttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }
}
