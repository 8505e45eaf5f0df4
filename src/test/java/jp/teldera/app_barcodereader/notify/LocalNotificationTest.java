package jp.teldera.app_barcodereader.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.TimerReceiver;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.web.WebPage;
import stubserver.StubServer;

/** Local notifications: a WebUI page sets them, AlarmManager wakes TimerReceiver, the due ones show. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private WebPage page;
    private NotificationManager nm;
    private ShadowAlarmManager alarms;

    @Before
    public void iconBook() throws Exception {
        StubServer.start();
        page = WebPage.iconBook();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String at(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date(millis));
    }

    /** The page's setlocalnotification call: a shop's events at the given times. */
    private void set(String shop, String... times) throws Exception {
        StringBuilder events = new StringBuilder();
        for (String t : times) {
            events.append(events.length() == 0 ? "" : ",").append("{\"datetime\":\"").append(t).append("\",\"message\":\"Sale at ").append(t).append("\"}");
        }
        String n = "{\"callback\":\"onSet\",\"type\":\"Icon\",\"iconitId\":\"" + shop + "\",\"caption\":\"Corner shop\",\"notifications\":[" + events + "]}";
        assertTrue(page.call("iconitpf://cmd/setlocalnotification?n=" + URLEncoder.encode(n, "UTF-8")));
    }

    private ShadowAlarmManager.ScheduledAlarm timer() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (TimerReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void notificationSetByThePageFiresAtItsTime() throws Exception {
        long now = System.currentTimeMillis();
        set("SHOP77", at(now), at(now + 24 * 3600 * 1000L));
        assertTrue(page.loaded(), page.loaded().startsWith("javascript:onSet({\"notifications\":[{\"datetime\":\"" + at(now)));

        // the timer wakes on the next five-minute mark
        ShadowAlarmManager.ScheduledAlarm timer = timer();
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(timer.getTriggerAtMs());
        assertEquals(0, wake.get(Calendar.MINUTE) % 5);
        assertTrue(timer.getTriggerAtMs() - now <= 5 * 60 * 1000L);

        alarms.fireAlarm(timer);
        Notification n = null;
        for (int i = 0; i < 60 && n == null; i++) {
            AppLaunch.next(30);
            n = shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
        }
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Corner shop", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale at " + at(now), n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("tomorrow's event keeps the timer", timer());

        MainActivity main = AppLaunch.last(AppLaunch.follow(shadowOf(n.contentIntent).getSavedIntent()), MainActivity.class);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        assertTrue(shown.getArguments().getString("post").contains("SHOP77"));
    }

    /** The device restarts (its alarms are gone) or the app is updated: the system sends the broadcast. */
    private void restartWith(String action) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            ((AlarmManager) page.main.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        }
        page.main.sendBroadcast(new Intent(action).setPackage(page.main.getPackageName()));
        AppLaunch.next(200);
    }

    @Test
    public void eventsAreListedPerShopRemovedClearedAndTheirTimerSurvivesRestarts() throws Exception {
        set("SHOP77", "209901010900", "209901020900");
        set("CAFE12", "209901030900");
        page.call("iconitpf://cmd/getlocalnotification?iconitId=SHOP77&callback=onList");
        assertTrue(page.loaded(), page.loaded().startsWith("javascript:onList({\"notifications\":[{\"datetime\":\"209901010900\""));
        assertTrue(page.loaded().contains("209901020900") && !page.loaded().contains("209901030900"));

        restartWith(Intent.ACTION_BOOT_COMPLETED);
        assertNotNull(timer());
        restartWith(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNotNull(timer());

        // a page that sends a shop no events removes that shop's
        set("SHOP77");
        assertEquals("javascript:onSet();", page.loaded());
        page.call("iconitpf://cmd/getlocalnotification?iconitId=SHOP77&callback=onList");
        assertEquals("javascript:onList({\"notifications\":[]});", page.loaded());

        page.call("iconitpf://cmd/clearlocalnotification?callback=onCleared");
        assertEquals("javascript:onCleared();", page.loaded());
        assertNull(timer());
        restartWith(Intent.ACTION_BOOT_COMPLETED);
        assertNull(timer());
    }
}
