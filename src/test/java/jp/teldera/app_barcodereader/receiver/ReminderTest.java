package jp.teldera.app_barcodereader.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.Ean128DecodeResultActivity;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.parser.ParseResult;
import jp.teldera.app_barcodereader.util.IconUtil;
import stubserver.StubServer;

/** Reminders: registered through the app, scheduled with AlarmManager, fired, shown, tapped. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Context app;
    private NotificationManager nm;
    private AlarmManager am;

    @Before
    public void registeredUser() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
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
    public void ean128ReminderIsScheduledFiresAndShows() throws Exception {
        // a bill as the EAN-128 camera reads it: deadline 2025-12-31, price 1234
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

        // one alarm, at 10:00 of the chosen day (today by default), for ReminderReceiver
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        shadowOf(am).fireAlarm(alarm);
        BaseIconV4 stored = EanHistoryManager.getInstance().getDispReminder().get(0);
        Notification n = waitFor(stored.getReminderRequestCode());
        assertEquals(MyApplication.getResourceString(R.string.app_name) + "：Gas bill", n.extras.getString(Notification.EXTRA_TITLE));

        List<Activity> reached = AppLaunch.follow(shadowOf(n.contentIntent).getSavedIntent());
        Activity bill = AppLaunch.last(reached, Ean128DecodeResultActivity.class);
        assertEquals("Gas bill", ((android.widget.TextView) bill.findViewById(R.id.reminderTitle_edit)).getText().toString());
    }
}
