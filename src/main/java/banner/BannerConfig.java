package banner;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad banner settings by key: the URL schemes an ad page uses to open a link in the SDK's browser
 * or outside the app.
 */
public class BannerConfig {
    private static BannerConfig instance;
    private final Map<String, String> values = new HashMap<>();

    private BannerConfig() {
        values.put("rewardadsdkprotocol", "rewardadsdk://");
        values.put("rewardadsdkexternalprotocol", "rewardadsdkexternal://");
    }

    public static synchronized BannerConfig getInstance() {
        if (instance == null) {
            instance = new BannerConfig();
        }
        return instance;
    }

    public String getValue(String key) {
        return values.get(key);
    }
}
