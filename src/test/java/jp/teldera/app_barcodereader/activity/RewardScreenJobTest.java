package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static jp.teldera.app_barcodereader.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import stubserver.RewardApi;
import stubserver.StubServer;

/** Job 17: the reward SDK's screens as the app opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // the reward item is on the Japanese home hub only
public class RewardScreenJobTest {

    @Test
    public void theRewardScreenFromTheHubStartsTheSdkAndShowsTheUsersPoints() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_rakuten));
        Activity screen = open(main);
        assertTrue(screen instanceof RakutenExplainationActivity);
        assertEquals(ConnectConfig.URL_RAKUTEN_EXPLAIN, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        waitFor(() -> RakutenReward.getInstance().getStatus() == Status.ONLINE);

        screen.findViewById(R.id.submitBtn).performClick();
        Intent portal = shadowOf(screen).getNextStartedActivity();
        assertEquals(RakutenRewardSDKActivity.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra("weburl");
        assertEquals(StubServer.url() + "reward/home", url);
        Activity portalScreen = Robolectric.buildActivity(RakutenRewardSDKActivity.class, portal).setup().get();
        assertEquals(url, shadowOf((WebView) portalScreen.findViewById(jp.co.valvilio.reward.rewardsdk.R.id.portal_webview)).getLastLoadedUrl());
        assertEquals("app_barcodereader", RewardApi.current().member(rpgaCookie()).appCode);
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<p id=\"points\">0 pt</p>"));
        }
    }

    private static String rpgaCookie() {
        for (String pair : CookieManager.getInstance().getCookie(StubServer.url()).split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv[0].equals("rpga")) return kv[1];
        }
        return null;
    }
}
