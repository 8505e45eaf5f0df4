package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.JobSteps.back;
import static jp.teldera.app_barcodereader.JobSteps.balanceOnServer;
import static jp.teldera.app_barcodereader.JobSteps.dialogText;
import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.run;
import static jp.teldera.app_barcodereader.JobSteps.tapMission;
import static jp.teldera.app_barcodereader.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.PushOnActivity;
import jp.teldera.app_barcodereader.activity.SkyFlagActivity;
import stubserver.StubServer;

/** Job 14: point missions from the point tab, their mission screens, the point terms, held actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // point missions run in Japanese only
public class PointMissionJobTest {

    @After
    public void serverUp() {
        StubServer.start();
    }

    private static String balance(MainActivity main) {
        return ((TextView) main.findViewById(R.id.pointmission_amounts_value)).getText().toString();
    }

    @Test
    public void aMissionDoneOnItsScreenRaisesTheBalanceAndOpensTheHistory() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("0", balance(main));

        tapMission(main.findViewById(R.id.container), 9);
        Activity pushOn = open(main);
        pushOn.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_msg, 10)));
        pushOn.findViewById(R.id.pointBtn).performClick();
        back(main, pushOn);

        waitFor(() -> "10".equals(balance(main)));
        assertEquals(10, balanceOnServer());
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab)).getSelectedTabPosition());
        waitFor(() -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 1);
    }

    /** The list the selected page of the point tab shows. */
    private static RecyclerView shownList(MainActivity main) {
        for (Fragment f : ((PointMissionFragment) main.getCurrentFlagment()).getChildFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().findViewById(R.id.data_list) != null) {
                return f.getView().findViewById(R.id.data_list);
            }
        }
        return null;
    }

    @Test
    public void missionsWaitForThePointTerms() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_pointmission).performClick();
        run(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // the point terms, asked for by the tab
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.agreeBtn).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.backBtn).performClick();
        run(200);

        tapMission(main.findViewById(R.id.container), 9);
        assertNull(shadowOf(main).getNextStartedActivity());   // the terms again instead
        ShadowDialog.getLatestDialog().findViewById(R.id.checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.agreeBtn).performClick();
        waitFor(() -> dialogText().isEmpty());

        tapMission(main.findViewById(R.id.container), 9);
        assertTrue(open(main) instanceof PushOnActivity);
        tapMission(main.findViewById(R.id.container), 19);
        assertTrue(open(main) instanceof SkyFlagActivity);
    }

    @Test
    public void anActionTheServerMissesIsHeldAndClaimedLater() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 6);
        Activity sns = open(main);
        StubServer.stop();
        sns.findViewById(R.id.button).performClick();
        Intent browser = shadowOf(sns).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        shadowOf(sns).receiveResult(browser, Activity.RESULT_CANCELED, null);
        waitFor(() -> dialogText().contains(main.getString(R.string.pointmission_error_action)));
        StubServer.start();
        sns.finish();
        back(main, sns);

        ((TabLayout) main.findViewById(R.id.tab)).getTabAt(2).select();
        waitFor(() -> shownList(main) != null && shownList(main).getAdapter().getItemCount() == 1);
        shownList(main).getChildAt(0).findViewById(R.id.button).performClick();
        waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_msg, 10)));
        assertEquals(10, balanceOnServer());
        assertEquals("10", balance(main));
        assertFalse(shownList(main).isShown());
    }

    @Test
    public void theScanMissionSendsTheUserToTheCamera() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 1);
        Activity scan = open(main);
        assertEquals(3 + 1, ((RecyclerView) scan.findViewById(R.id.stampList)).getAdapter().getItemCount());
        scan.findViewById(R.id.actionBtn).performClick();
        back(main, scan);
        assertTrue(main.getCurrentFlagment() instanceof CameraFragment);
        assertTrue(main.findViewById(R.id.tab_camera).isSelected());
    }

    @Test
    public void theSignUpBonusOfTheBannerIsGivenOnce() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        waitFor(() -> main.findViewById(R.id.membershipcampaign_banner).isShown());
        assertEquals("30", ((TextView) main.findViewById(R.id.membershipcampaign_point_value)).getText().toString());
        for (int time = 0; time < 2; time++) {
            main.findViewById(R.id.membershipcampaign_banner).performClick();
            run(200);
            Activity campaign = open(main);
            Button submit = campaign.findViewById(R.id.submitBtn);
            assertFalse(campaign.findViewById(R.id.stepArea).isShown());   // a small bonus needs no survey attributes
            if (time == 0) {
                submit.performClick();
                waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_msg, 30)));
            } else {
                assertFalse(submit.isEnabled());
                assertEquals(main.getString(R.string.pointmission_done), submit.getText().toString());
            }
            campaign.finish();
            back(main, campaign);
        }
        assertEquals(30, balanceOnServer());
    }
}
