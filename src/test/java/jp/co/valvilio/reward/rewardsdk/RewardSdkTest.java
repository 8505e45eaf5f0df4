package jp.co.valvilio.reward.rewardsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardApiListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.ui.missions.MissionAchievementModal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import storage.FailedActionDao;
import stubserver.RewardApi;
import stubserver.StubServer;

/**
 * The reward SDK as the app drives it (RakutenRewardLifecycle, RakutenReward) against the stand-in
 * reward server.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSdkTest {
    /** A host screen wired like the app's reward screens: every lifecycle step goes to the SDK. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            RakutenRewardLifecycle.onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            RakutenRewardLifecycle.onStart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            RakutenRewardLifecycle.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            RakutenRewardLifecycle.onPause(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            RakutenRewardLifecycle.onDestroy();
        }
    }

    private final List<String> achieved = new ArrayList<>();
    private ActivityController<HostActivity> host;

    @Before
    public void openHost() throws Exception {
        StubServer.start();
        RakutenReward.getInstance().setListener(new RakutenRewardListener() {
            @Override
            public void onUserUpdated(RakutenRewardUser user) {
            }

            @Override
            public void onUnclaimedAchievement(MissionAchievementData achievement) {
                achieved.add(achievement.getAction());
            }

            @Override
            public void onSDKStateChanged(Status status) {
            }
        });
        host = Robolectric.buildActivity(HostActivity.class).setup();
        waitFor(() -> RakutenReward.getInstance().getStatus() == Status.ONLINE);
    }

    @After
    public void closeHost() {
        StubServer.start();
        host.pause().stop().destroy();
    }

    @Test
    public void startsAgainstTheServerAndOpensThePortalWithTheMembersPoints() throws Exception {
        RewardApi.Member member = RewardApi.current().member(cookie("rpga"));
        assertEquals("app_barcodereader", member.appCode);

        assertTrue(RakutenReward.getInstance().openPortal());
        Intent portal = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(RakutenRewardSDKActivity.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra("weburl");
        assertEquals(StubServer.url() + "reward/home", url);
        Activity screen = Robolectric.buildActivity(RakutenRewardSDKActivity.class, portal).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) screen.findViewById(R.id.portal_webview)).getLastLoadedUrl());
        assertTrue(get(url).contains("<p id=\"points\">0 pt</p>"));
    }

    @Test
    public void aLoggedMissionReachesTheServerAndShowsItsAchievement() throws Exception {
        RakutenReward.getInstance().logAction("WN-tC57NrZnIC2Ky");
        waitFor(() -> modal() != null);

        RewardApi.Member member = RewardApi.current().member(cookie("rpga"));
        assertEquals(List.of("WN-tC57NrZnIC2Ky"), member.logged);
        assertEquals(List.of("WN-tC57NrZnIC2Ky"), achieved);
        assertEquals(1, RakutenReward.getInstance().getUser().getUnclaimed());
        waitFor(() -> member.presented.contains("WN-tC57NrZnIC2Ky"));
    }

    @Test
    public void failedRequestsReachTheListenersErrorPath() throws Exception {
        List<Object> results = new ArrayList<>();
        RakutenRewardApiListener listener = new RakutenRewardApiListener() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onError(RakutenRewardApiError error) {
                results.add(error);
            }
        };
        RakutenReward.getInstance().logAction("NO-SUCH-MISSION", listener);
        waitFor(() -> results.size() == 1);
        assertEquals(RakutenRewardApiError.INVALID_ACTION_CODE, results.get(0));

        RakutenReward.getInstance().logAction("YOUR_RAKUTEN_MISSION_ID_10", listener);
        waitFor(() -> results.size() == 2);
        RakutenReward.getInstance().logAction("YOUR_RAKUTEN_MISSION_ID_10", listener);
        waitFor(() -> results.size() == 3);
        assertEquals(List.of(RakutenRewardApiError.INVALID_ACTION_CODE, "success", RakutenRewardApiError.MISSION_REACHED_CAP), results);

        // Without the server the action fails, is kept on the device, and is sent once the network is back.
        StubServer.stop();
        RakutenReward.getInstance().logAction("YOUR_RAKUTEN_MISSION_ID_30", listener);
        waitFor(() -> results.size() == 4);
        assertEquals(RakutenRewardApiError.UNEXPECTED_ERROR, results.get(3));
        waitFor(() -> FailedActionDao.count(host.get()) == 1);
        StubServer.start();
        ConnectivityManager connectivity = host.get().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> RakutenReward.getInstance().getStatus() == Status.OFFLINE);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        host.get().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        RewardApi.Member member = RewardApi.current().member(cookie("rpga"));
        waitFor(() -> member.logged.contains("YOUR_RAKUTEN_MISSION_ID_30") && FailedActionDao.count(host.get()) == 0);
    }

    private MissionAchievementModal modal() {
        ViewGroup content = host.get().findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof MissionAchievementModal) {
                return (MissionAchievementModal) child;
            }
        }
        return null;
    }

    private static String cookie(String name) {
        for (String pair : CookieManager.getInstance().getCookie(StubServer.url()).split(";")) {
            String[] kv = pair.trim().split("=", 2);
            if (kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
