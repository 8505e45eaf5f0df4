package jp.teldera.app_barcodereader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.model.json.response.PointStatusResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.user.User;
import standin.StandIn;
import stubserver.StubServer;

/** The ad flows of the screens, over the stand-in ad SDKs (stubs/java). */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

    @Before
    public void initializeAds() {
        // as BootActivity does: consent (not required here), then the ad SDKs
        Activity boot = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getMyApplication().checkAdConsentAndInitialize(boot, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.getMyApplication().canAdmobRequestAds());
    }

    @After
    public void stopServer() {
        StubServer.stop();
        StandIn.fill = true;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static View findTagged(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ViewGroup textScreenAdArea() {
        BaseAction action = new BaseAction();
        Params params = new Params();
        params.setData("hello");
        action.setParams(params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("action", action).putExtra("mode", "2");
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.ad_area);
    }

    @Test
    public void textScreenShowsTheBannerInItsAdArea() {
        ViewGroup adArea = textScreenAdArea();
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertNotNull(findTagged(adArea, "ad-placeholder"));
    }

    @Test
    public void removedAdsLeaveTheAdAreaHiddenAndEmpty() {
        SettingsV4.getInstance().setDeleteAdFlag(true);
        ViewGroup adArea = textScreenAdArea();
        assertEquals(View.GONE, adArea.getVisibility());
        assertNull(findTagged(adArea, "ad-placeholder"));
    }

    @Test
    public void videoRewardMissionGrantsItsPointsAfterTheVideoIsWatched() throws Exception {
        StubServer server = StubServer.start();
        String id = server.state().newUser();
        server.state().user(id).agreed = true;
        User.getInstance().setIconitId(id);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PointStatusResponse mission = new PointStatusResponse();
        mission.action = 8;
        mission.status = "NONE";
        mission.points = 2;
        mission.cycle = "cd";
        mission.max = 5;
        mission.intervals = 30;
        PointMissionManager.getInstance().setMissionList(RuntimeEnvironment.getApplication(), new Date(), new PointStatusResponse[] {mission});

        VideoRewardActivity screen = Robolectric.buildActivity(VideoRewardActivity.class).setup().get();
        View action = screen.findViewById(R.id.actionBtn);
        waitFor(action::isEnabled);  // the reward video has loaded
        action.performClick();

        waitFor(() -> PointMissionManager.getInstance().getMissionInfo(8L).getCount() == 1);
        assertEquals(1, server.state().user(id).count.get(8L)[0]);
    }

    private static WebViewActivity webPageFromAResult() {
        StubServer.start();
        // the remote setting that puts the interstitial at the web page's back rather than at start
        FirebaseRemoteConfig.getInstance().setRemoteValue("key_app_open_ad", "webviewback");
        SettingsV4.getInstance().setPointMissionAgree(true);
        BaseAction action = new BaseAction();
        Params params = new Params();
        params.setData(StubServer.url());
        params.setFrom("Result");
        action.setParams(params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("action", action);
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void webPageFromAResultClosesAfterItsInterstitialIsDismissed() {
        WebViewActivity screen = webPageFromAResult();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());  // the interstitial is showing
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("interstatialAd", false));
    }

    @Test
    public void webPageClosesAtOnceWhenNoInterstitialLoaded() {
        StandIn.fill = false;
        WebViewActivity screen = webPageFromAResult();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());  // no "interstatialAd" mark for the result screen
    }
}
