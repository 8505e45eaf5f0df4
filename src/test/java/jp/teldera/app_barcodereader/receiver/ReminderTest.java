package jp.teldera.app_barcodereader.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.Ean128DecodeResultActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.dialogfragment.SolvvyPointTosDialogFragment;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.IconUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import stubserver.StubServer;

/** Reminders: registered through the app, scheduled with AlarmManager, fired, shown, tapped. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private MainActivity main;
    private Context app;
    private NotificationManager nm;
    private AlarmManager am;

    @Before
    public void registeredUser() throws Exception {
        StubServer.start();
        main = (MainActivity) AppLaunch.agreeAsNewUser();
        AppLaunch.next(500);
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private Notification waitFor(int id) throws Exception {
        for (int i = 0; i < 60 && shadowOf(nm).getNotification(id) == null; i++) {
            AppLaunch.next(30);
        }
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void ean128ReminderFiresShowsAndItsTapOpensTheBill() throws Exception {
        // a bill as the EAN-128 camera hands it on: price 1234, due 2025-12-31
        String code = "91512345678901234567890123456725123100012345";
        ParseResult parsed = IconitParser.parse(code.getBytes());
        parsed.setSymbolType(8);
        BaseIconV4 icon = IconUtil.createPlainIconFromBarcode(parsed);
        Intent scanned = new Intent(app, Ean128DecodeResultActivity.class).putExtra("icon", icon).putExtra("displayType", "Camera");
        Activity result = AppLaunch.start(scanned);
        result.findViewById(R.id.reminder_regist_button).performClick();
        Activity regist = AppLaunch.start(AppLaunch.next(1000));
        ((EditText) regist.findViewById(R.id.reminderTitle_edit)).setText("Gas bill");
        regist.findViewById(R.id.reminder_regist_button).performClick();
        assertTrue(regist.isFinishing());

        // (when it is scheduled: Ean128JobTest) the system fires it when it is due
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(ReminderReceiver.TYPE_EAN128);
        shadowOf(am).fireAlarm(alarm);
        BaseIconV4 stored = EanHistoryManager.getInstance().getDispReminder().get(0);
        Notification n = waitFor(stored.getReminderRequestCode());
        assertEquals(MyApplication.getResourceString(R.string.app_name) + "：Gas bill", n.extras.getString(Notification.EXTRA_TITLE));

        List<Activity> reached = AppLaunch.follow(shadowOf(n.contentIntent).getSavedIntent());
        Activity bill = AppLaunch.last(reached, Ean128DecodeResultActivity.class);
        assertEquals("Gas bill", ((TextView) bill.findViewById(R.id.reminderTitle_edit)).getText().toString());
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (ReminderReceiver.class.getName().equals(i.getComponent().getClassName()) && i.getIntExtra("type", 0) == type) {
                return a;
            }
        }
        return null;
    }

    /** The device restarts: its alarms are gone and the system sends BOOT_COMPLETED. */
    private void reboot() throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppLaunch.next(200);
    }

    private static int hour(ShadowAlarmManager.ScheduledAlarm a) {
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(a.getTriggerAtMs());
        return at.get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void rallyAndMissionRemindersComeBackAfterBootAndShowOnlyWhileDue() throws Exception {
        main.updateFragment(R.id.tab_pointmission, true);
        AppLaunch.next(800);
        main.updateFragment(R.id.tab_stamprally, true);
        AppLaunch.next(1000);
        main.findViewById(R.id.reminderBtn).performClick();
        AppLaunch.next(500);
        main.findViewById(R.id.switch2).performClick();
        AppLaunch.next(300);
        assertEquals(10, hour(alarm(ReminderReceiver.TYPE_STAMPRALLY)));
        assertEquals(3 * 24 * 3600 * 1000L, alarm(ReminderReceiver.TYPE_STAMPRALLY).getIntervalMs());
        assertEquals(21, hour(alarm(ReminderReceiver.TYPE_POINTMISSION)));
        assertEquals(24 * 3600 * 1000L, alarm(ReminderReceiver.TYPE_POINTMISSION).getIntervalMs());

        // before the user agrees to the point terms the mission reminder neither shows nor comes back
        shadowOf(am).fireAlarm(alarm(ReminderReceiver.TYPE_POINTMISSION));
        assertNull(waitFor(NotificationUtil.NOTIFYID_POINTMISSION_REMINDER));
        reboot();
        assertNotNull(alarm(ReminderReceiver.TYPE_STAMPRALLY));
        assertNull(alarm(ReminderReceiver.TYPE_POINTMISSION));

        main.showSolvvyPointTos(false);
        AppLaunch.next(300);
        SolvvyPointTosDialogFragment tos = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SolvvyPointTosDialogFragment) tos = (SolvvyPointTosDialogFragment) f;
        }
        ((CheckBox) tos.getDialog().findViewById(R.id.checkbox)).setChecked(true);
        tos.getDialog().findViewById(R.id.agreeBtn).performClick();
        AppLaunch.next(1000);
        reboot();
        shadowOf(am).fireAlarm(alarm(ReminderReceiver.TYPE_POINTMISSION));
        Notification mission = waitFor(NotificationUtil.NOTIFYID_POINTMISSION_REMINDER);
        assertEquals(MyApplication.getResourceString(R.string.pointmission_reminder_title), mission.extras.getString(Notification.EXTRA_TITLE));
        MainActivity tapped = AppLaunch.last(AppLaunch.follow(shadowOf(mission.contentIntent).getSavedIntent()), MainActivity.class);
        assertTrue(tapped.findViewById(R.id.tab_pointmission).isSelected());

        // the rally reminder shows while stamps are left to collect (its tap opens the rally), and no more once the sheet is full
        shadowOf(am).fireAlarm(alarm(ReminderReceiver.TYPE_STAMPRALLY));
        Notification rally = waitFor(NotificationUtil.NOTIFYID_STAMPRALLY_REMINDER);
        tapped = AppLaunch.last(AppLaunch.follow(shadowOf(rally.contentIntent).getSavedIntent()), MainActivity.class);
        assertTrue(tapped.findViewById(R.id.tab_stamprally).isSelected());
        nm.cancelAll();
        StamprallyManager.getInstance().add(new Date(), "Scan", StamprallyManager.getMaxCount());
        shadowOf(am).fireAlarm(alarm(ReminderReceiver.TYPE_STAMPRALLY));
        assertNull(waitFor(NotificationUtil.NOTIFYID_STAMPRALLY_REMINDER));
    }
}
