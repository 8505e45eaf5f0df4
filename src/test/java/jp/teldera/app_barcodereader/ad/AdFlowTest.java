package jp.teldera.app_barcodereader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.activity.VideoRewardActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.user.User;
import standin.StandIn;
import stubserver.StubServer;

/** The ad flows of the screens, over the stand-in ad SDKs (stubs/java), in an app started as the launcher does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // point missions run in Japanese only
public class AdFlowTest {

    @After
    public void fillAgain() {
        StandIn.fill = true;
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
    public void textScreenShowsTheBannerInItsAdAreaUntilAdsAreRemoved() throws Exception {
        JobSteps.newUser(false);
        ViewGroup adArea = textScreenAdArea();
        assertEquals(View.VISIBLE, adArea.getVisibility());
        assertNotNull(findTagged(adArea, "ad-placeholder"));

        SettingsV4.getInstance().setDeleteAdFlag(true);
        adArea = textScreenAdArea();
        assertEquals(View.GONE, adArea.getVisibility());
        assertNull(findTagged(adArea, "ad-placeholder"));
    }

    @Test
    public void videoRewardMissionGrantsItsPointsAfterTheVideoIsWatched() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        JobSteps.tapMission(main.findViewById(R.id.container), 8);
        Activity screen = JobSteps.open(main);
        assertTrue(screen instanceof VideoRewardActivity);
        View action = screen.findViewById(R.id.actionBtn);
        JobSteps.waitFor(action::isEnabled);  // the reward video has loaded
        action.performClick();

        JobSteps.waitFor(() -> PointMissionManager.getInstance().getMissionInfo(8L).getCount() == 1);
        assertEquals(1, StubServer.start().state().user(User.getInstance().getIconitId()).count.get(8L)[0]);
    }

    @Test
    public void videoRewardMissionSaysSoWhenItsVideoDoesNotLoadAndTriesTheNextNetwork() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        StandIn.fill = false;
        JobSteps.tapMission(main.findViewById(R.id.container), 8);
        Activity screen = JobSteps.open(main);
        JobSteps.waitFor(() -> JobSteps.dialogText().contains(screen.getString(R.string.videoreward01_error)));

        StandIn.fill = true;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View action = screen.findViewById(R.id.actionBtn);
        JobSteps.waitFor(action::isEnabled);  // the other network's video has loaded
    }

    private static WebViewActivity webPageFromAResult() {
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
    public void webPageFromAResultClosesAfterItsInterstitialOrAtOnceWhenNoneLoaded() throws Exception {
        // the remote setting that puts the interstitial at the web page's back rather than at start
        FirebaseRemoteConfig.getInstance().setRemoteValue("key_app_open_ad", "webviewback");
        JobSteps.newUser(true);

        StandIn.fill = false;
        WebViewActivity screen = webPageFromAResult();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getResultIntent());  // no "interstatialAd" mark for the result screen

        StandIn.fill = true;
        screen = webPageFromAResult();
        screen.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(screen.isFinishing());  // the interstitial is showing
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("interstatialAd", false));
    }
}
