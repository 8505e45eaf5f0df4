package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.run;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.ScanTest;
import jp.teldera.app_barcodereader.fragment.StamprallyFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.ui.adapter.StamprallyMissionListAdapter;
import stubserver.StubServer;

/** Stamp (code) rally: stamps earned by scanning, shown on the tab, applied for and drawn at the stand-in server, reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // the rally runs in Japanese only
public class StamprallyJobTest {

    private MainActivity main;

    @Before
    public void registeredUser() throws Exception {
        System.clearProperty("standin.camera.image");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = JobSteps.newUser(false);
        run(500);
    }

    private static int stampLevel(RecyclerView sheet, int slot) {
        return ((ImageView) sheet.getChildAt(slot).findViewById(R.id.image)).getDrawable().getLevel();
    }

    @Test
    public void scanningEarnsOneStampADayThatTheTabShows() throws Exception {
        for (String code : new String[]{"https://example.com/one", "https://example.com/two"}) {
            main.updateFragment(R.id.tab_camera, true);
            run(300);
            System.setProperty("standin.camera.image", ScanTest.qr(code).getPath());
            run(3000);
            System.clearProperty("standin.camera.image");
        }
        assertEquals(1, StamprallyManager.getInstance().getCount());

        main.updateFragment(R.id.tab_stamprally, true);
        run(1500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StamprallyFragment);
        RecyclerView sheet = main.findViewById(R.id.stampList);
        assertEquals(StamprallyManager.getMaxCount(), sheet.getAdapter().getItemCount());
        assertEquals(0, stampLevel(sheet, 0));   // stamped
        assertEquals(2, stampLevel(sheet, 1));   // the next empty slot shows its number
        assertFalse(main.findViewById(R.id.applyBtn).isEnabled());
    }

    @Test
    public void fullSheetIsAppliedForOnceDrawnAndStartedAnew() throws Exception {
        main.updateFragment(R.id.tab_stamprally, true);   // the rally's event comes from the server
        run(1500);
        StamprallyManager sheet = StamprallyManager.getInstance();
        assertEquals("202612", sheet.getEventId());
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < StamprallyManager.getMaxCount(); i++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            assertTrue(sheet.add(day.getTime(), "https://example.com/" + i, 1));
        }
        assertFalse(sheet.add(new Date(), "https://example.com/more", 1));   // the sheet is full
        sheet.save();
        main.updateFragment(R.id.tab_stamprally, true);
        run(1000);
        Button apply = main.findViewById(R.id.applyBtn);
        assertTrue(apply.isEnabled());

        apply.performClick();
        DialogLikeActivity form = JobSteps.open(main);
        form.findViewById(R.id.submitBtn).performClick();
        run(1500);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        JobSteps.back(main, form);
        assertTrue(sheet.isApplied());
        assertEquals(main.getString(R.string.stamprally_applied), apply.getText().toString());
        assertFalse(apply.isEnabled());

        // the server keeps the entry: the same sheet sent again is refused, and the form can be sent again
        DialogLikeActivity again = Robolectric.buildActivity(DialogLikeActivity.class,
                new Intent().putExtra(DialogLikeActivity.EXTRA_NAME, 6)).setup().get();
        again.findViewById(R.id.submitBtn).performClick();
        run(1500);
        assertEquals(main.getString(R.string.failed_connect), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(again.findViewById(R.id.submitBtn).isEnabled());
        assertFalse(again.isFinishing());

        // the last event's draw: this user did not take part in it
        main.findViewById(R.id.resultBtn).performClick();
        run(1500);
        StamprallyResultActivity result = JobSteps.open(main);
        assertEquals(result.getString(R.string.stamprally_result_lose), ((TextView) result.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, result.findViewById(R.id.contentArea).getVisibility());
        result.findViewById(R.id.backBtn).performClick();
        JobSteps.back(main, result);

        main.findViewById(R.id.resetBtn).performClick();
        assertEquals(0, sheet.getCount());
        assertEquals(2, sheet.getSheetCount());
        assertFalse(apply.isEnabled());
        assertFalse(sheet.add(new Date(), "https://example.com/today", 1));   // a day already stamped stays used
    }

    @Test
    public void reminderChoiceIsOneAtATimeShowsOnTheTabAndTurnsOff() throws Exception {
        // (the 3-day choice's alarm, its firing and its return after a reboot: ReminderTest)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.updateFragment(R.id.tab_stamprally, true);
        run(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_mark).getVisibility());
        main.findViewById(R.id.reminderBtn).performClick();
        run(300);
        Switch daily = main.findViewById(R.id.switch1), every5 = main.findViewById(R.id.switch3);
        daily.setChecked(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(24 * 3600 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());
        every5.setChecked(true);
        assertFalse(daily.isChecked());
        assertEquals(5, SettingsV4.getInstance().getStamprallyReminderInterval());
        assertEquals(5 * 24 * 3600 * 1000L, alarms.getNextScheduledAlarm().getIntervalMs());

        main.getSupportFragmentManager().popBackStackImmediate();
        run(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.badge_mark).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.new_mark).getVisibility());
        main.findViewById(R.id.reminderBtn).performClick();
        run(300);
        ((Switch) main.findViewById(R.id.switch3)).setChecked(false);
        assertEquals(0, SettingsV4.getInstance().getStamprallyReminderInterval());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aServerErrorForTheRallyInfoIsNotKeptForTheDay() throws Exception {
        StubServer server = StubServer.start();
        String info = "/client/lu/stamprally/info";
        server.on(info, call -> StubServer.Reply.status(500, "{}"));
        try {
            main.updateFragment(R.id.tab_stamprally, true);
            run(1500);
        } finally {
            server.on(info, call -> {
                Map<String, Object> rally = server.state().content.map("stamprally");
                return Map.of("currentEventId", rally.get("currentEventId"), "resultEventId", rally.get("resultEventId"));
            });
        }
        // once the server answers again, the same day's visit asks it anew and gets the event
        main.updateFragment(R.id.tab_stamprally, true);
        run(1500);
        assertEquals("202612", StamprallyManager.getInstance().getEventId());
    }

    /** Taps the mission screen's video tile once its video is ready; returns today's date key. */
    private static String tapVideoTile(StamprallyMissionActivity missions) throws Exception {
        JobSteps.waitFor(IronSource::isRewardedVideoAvailable);
        run(1000);
        RecyclerView tiles = missions.findViewById(R.id.stampList);
        tiles.getChildAt(StamprallyMissionListAdapter.STAMPRALLY_MISSION_VIDEOREWARD).findViewById(R.id.root).performClick();
        run(1500);
        return StamprallyMissionActivity.formatDateKey(new Date());
    }

    @Test
    public void theVideoMissionIsClearedByTheVideosRewardOnly() throws Exception {
        StamprallyMissionActivity missions = Robolectric.buildActivity(StamprallyMissionActivity.class).setup().get();
        run(500);
        // a video closed before its reward: the ad SDK reports nothing of a reward to the screen
        IronSource.setLevelPlayRewardedVideoListener((LevelPlayRewardedVideoListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{LevelPlayRewardedVideoListener.class}, (proxy, method, args) -> null));
        String today = tapVideoTile(missions);
        assertFalse(StamprallyMissionListAdapter.isClear(today, StamprallyMissionListAdapter.STAMPRALLY_MISSION_VIDEOREWARD));

        missions = Robolectric.buildActivity(StamprallyMissionActivity.class).setup().get();
        today = tapVideoTile(missions);
        assertTrue(StamprallyMissionListAdapter.isClear(today, StamprallyMissionListAdapter.STAMPRALLY_MISSION_VIDEOREWARD));
    }
}
