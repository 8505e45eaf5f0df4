package jp.teldera.app_barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import jp.teldera.app_barcodereader.activity.AppSettingsActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import stubserver.State;
import stubserver.StubServer;
import stubserver.V4Api;

/** Push messages: the FCM service turns a message into a notification whose tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private NotificationManager nm;

    @Before
    public void registeredUser() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
        AppLaunch.next(500);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** FCM hands the message over; the system runs the services the app was asked to start, as a device does. */
    private Notification push(RemoteMessage.Builder message) throws Exception {
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), message.build());
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(FCMMessagingService.class, i).create().startCommand(0, 1).destroy();
        }
        for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
            AppLaunch.next(30);
        }
        return shadowOf(nm).getNotification(10000);
    }

    /** The user taps the notification: Boot routes it; returns the screen MainActivity shows. */
    private static Fragment tap(Notification n) throws Exception {
        MainActivity main = AppLaunch.last(AppLaunch.follow(shadowOf(n.contentIntent).getSavedIntent()), MainActivity.class);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void dataMessageBecomesNotificationWhoseTapOpensTheIcon() throws Exception {
        Notification n = push(new RemoteMessage.Builder("app").addData("message-key", "NTF_MSG_DM").addData("badge", "2")
                .addData("iconitId", IconitParser.encodeIconOnlyId("ABCDEF123")).addData("caption", "Shop news")
                .addData("iconType", "Icon").addData("message", "raw text"));
        assertNotNull(n);
        assertEquals("Shop news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyApplication.getResourceString(R.string.notice_dm_message), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, n.number);
        assertNotNull(n.getLargeIcon());

        Fragment shown = tap(n);
        assertTrue(shown instanceof WebViewFragment);
        String post = shown.getArguments().getString("post");
        assertTrue(post, post.contains("ABCDEF123") && post.contains("Notification"));
    }

    @Test
    public void dataMessageWithoutBadgeStillShowsItsCaptionAndText() throws Exception {
        Notification n = push(new RemoteMessage.Builder("app").addData("message-key", "NTF_MSG_GM")
                .addData("iconitId", IconitParser.encodeIconOnlyId("ABCDEF123")).addData("caption", "Shop news").addData("iconType", "Icon"));
        assertNotNull(n);
        assertEquals("Shop news", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MyApplication.getResourceString(R.string.notice_gm_message), n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void consoleNoticeFallsBackToAppNameAndOpensTheApp() throws Exception {
        Notification n = push(new RemoteMessage.Builder("app").setNotification("", "Sale today"));
        assertEquals(MyApplication.getResourceString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale today", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(tap(n) instanceof CameraFragment);
    }

    @Test
    public void notificationsTheServerWontTurnOffStayOnWithTheDevicesToken() throws Exception {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        JobSteps.tap(settings, settings.getString(R.string.notification_settings));
        SettingsItem notifications = ((SettingsAdapter) ((RecyclerView) settings.findViewById(R.id.notification_list)).getAdapter()).getItem(0);
        StubServer server = StubServer.start();
        State.User user = server.state().user(User.getInstance().getIconitId());
        assertTrue(notifications.isChecked());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.pushToken);

        server.on("/client/4/notification/unset/", call -> Map.of("server", Map.of("status", "OK"), "client", Map.of("iconitId", user.id), "result", "NG"));
        try {
            JobSteps.tap(settings, settings.getString(R.string.notification));   // off
            JobSteps.run(1000);
        } finally {
            new V4Api().register(server);
        }
        assertTrue(notifications.isChecked());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), user.pushToken);
    }

    @Test
    public void trackingMessagesKeylessDataAndNoPermissionPostNothing() throws Exception {
        assertEquals(null, push(new RemoteMessage.Builder("app").addData("af-uinstall-tracking", "true").setNotification("t", "b")));
        assertEquals(null, push(new RemoteMessage.Builder("app").addData("badge", "1").addData("iconType", "Icon").addData("message", "m")));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(null, push(new RemoteMessage.Builder("app").setNotification("t", "b")));
    }
}
