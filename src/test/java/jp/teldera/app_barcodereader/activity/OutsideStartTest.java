package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.QRDisplayFragment;
import stubserver.StubServer;

/**
 * Starting from outside: a share and a deep link reach their screens (an NFC card: ICCardJobTest; notification taps:
 * ReminderTest, PushMessageTest, LocalNotificationTest; a home-screen shortcut: WebCommandTest).
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideStartTest {

    private static Intent boot(String action) {
        return new Intent(action).setClass(RuntimeEnvironment.getApplication(), BootActivity.class);
    }

    @Test
    public void sharedTextAndResetLinkReachTheirScreens() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
        AppLaunch.follow(AppLaunch.next(500));

        List<Activity> reached = AppLaunch.follow(boot(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello barcode"));
        Fragment shown = AppLaunch.last(reached, MainActivity.class).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof QRDisplayFragment);
        assertEquals("hello barcode", shown.getArguments().getString("freetext"));

        reached = AppLaunch.follow(boot(Intent.ACTION_VIEW).setData(Uri.parse("iconit://resetpw?uid=user%40example.com&token=T0KEN")));
        assertNotNull(AppLaunch.last(reached, WebViewActivity.class));
    }
}
