package jp.co.valvilio.reward.rewardsdk;

import static org.junit.Assert.assertEquals;
import static jp.teldera.app_barcodereader.JobSteps.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.valvilio.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardApiListener;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.ui.missions.MissionAchievementModal;
import jp.teldera.app_barcodereader.activity.RakutenExplainationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import storage.FailedActionDao;
import stubserver.RewardApi;
import stubserver.StubServer;

/**
 * The reward SDK as the app drives it (its reward screen forwards every lifecycle step to RakutenRewardLifecycle)
 * against the stand-in reward server; the screen's start from the home hub and the portal are RewardScreenJobTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardSdkTest {
    private final List<String> achieved = new ArrayList<>();
    private ActivityController<RakutenExplainationActivity> host;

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
        host = Robolectric.buildActivity(RakutenExplainationActivity.class).setup();
        waitFor(() -> RakutenReward.getInstance().getStatus() == Status.ONLINE);
    }

    @After
    public void closeHost() {
        StubServer.start();
        host.pause().stop().destroy();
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
}
