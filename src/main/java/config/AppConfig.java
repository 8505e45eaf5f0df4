package config;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The reward SDK's settings by key. The reward and ad API hosts come from the app's one server
 * setting (system property app.server); paths, limits and texts are fixed here. An unknown key,
 * or a host while the setting is absent, reads as null.
 */
public class AppConfig {
    private static AppConfig instance;
    private final Map<String, String> values = new HashMap<>();
    private final Environment environment;

    private AppConfig() {
        String server = System.getProperty("app.server");
        URI uri = server == null ? null : URI.create(server);
        if (uri != null) {
            String host = uri.getScheme() + "://" + uri.getHost();
            String port = uri.getPort() < 0 ? "" : String.valueOf(uri.getPort());
            values.put("rewardhost", host);
            values.put("rewardapiport", port);
            values.put("rewardadapihost", host);
            values.put("rewardadapiport", port);
            values.put("rewardopenurl", host + (port.isEmpty() ? "" : ":" + port) + "/reward/openurl");
        }
        environment = uri != null && ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                ? Environment.LOCAL : Environment.REMOTE;
        values.put("rewardmemberinfo", "reward/memberinfo");
        values.put("rewardmissions", "reward/missions");
        values.put("rewardmissionevent", "reward/missionevent");
        values.put("rewardaction", "reward/action");
        values.put("rewardactioncode", "actionCode");
        values.put("rewardactiontrytimes", "3");
        values.put("rewardactionofflinecount", "10");
        values.put("rewardpresentui", "reward/presentui");
        values.put("rewardclienterror", "reward/clienterror");
        values.put("rewardclaim", "reward/claim");
        values.put("rewardhome", "reward/home");
        values.put("rewardsignout", "/reward/signout");
        values.put("rgcookie", "/reward/cookie");
        values.put("rewardsdkadsdkinfov2", "rewardads/v2/adinfo");
        values.put("rewardsdkadsdkclick", "rewardads/click");
        values.put("rewardsdkadsdkimpression", "rewardads/impression");
        values.put("rewardadsdkplatform", "android");
        values.put("rewarduitutorialwelcome", "Welcome to Reward");
        values.put("rewarduitutorialrakutenpoint", "Earn points as you use the app");
        values.put("rewarduitutorialsignin", "Sign in");
        values.put("rewarduiacquire", "Get points");
        values.put("rewarduimodaltitle", "Mission complete!");
        values.put("rewarduimodalpoint", "pt");
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String get(String key) {
        return values.get(key);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getUrl(String key) {
        return get(key);
    }

    public Environment getEnvironment() {
        return environment;
    }
}
