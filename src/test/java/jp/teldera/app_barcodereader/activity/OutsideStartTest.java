package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;

import androidx.fragment.app.Fragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.QRDisplayFragment;
import jp.teldera.app_barcodereader.fragment.StamprallyFragment;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;
import stubserver.StubServer;

/** Starting from outside: a share, a notification tap, a shortcut, an NFC card and a deep link reach their screens. */
@RunWith(RobolectricTestRunner.class)
public class OutsideStartTest {

    @Before
    public void registeredUser() throws Exception {
        StubServer.start();
        AppLaunch.agreeAsNewUser();
        AppLaunch.follow(AppLaunch.next(500));
    }

    private static Intent boot(String action) {
        return new Intent(action).setClass(RuntimeEnvironment.getApplication(), BootActivity.class);
    }

    private static Fragment shown(List<Activity> reached) {
        MainActivity main = AppLaunch.last(reached, MainActivity.class);
        assertNotNull(main);
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void sharedTextNotificationAndShortcutReachTheirScreens() throws Exception {
        List<Activity> reached = AppLaunch.follow(boot(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello barcode"));
        assertTrue(shown(reached) instanceof QRDisplayFragment);
        assertEquals("hello barcode", shown(reached).getArguments().getString("freetext"));

        reached = AppLaunch.follow(boot(Intent.ACTION_VIEW).putExtra("fromStatusBar", true).putExtra("type", "StamprallyReminder").putExtra("nid", 5));
        assertTrue(shown(reached) instanceof StamprallyFragment);
        assertTrue(AppLaunch.last(reached, MainActivity.class).findViewById(R.id.tab_stamprally).isSelected());

        reached = AppLaunch.follow(boot(Intent.ACTION_VIEW).putExtra("fromShortCut", true).putExtra("iconitId", "ABCDEF123").putExtra("type", "Icon"));
        assertTrue(shown(reached) instanceof WebViewFragment);
        assertTrue(shown(reached).getArguments().getString("post").contains("ABCDEF123"));
    }

    @Test
    public void nfcCardOpensTheCardReaderAndResetLinkOpensItsPage() throws Exception {
        List<Activity> reached = AppLaunch.follow(boot(NfcAdapter.ACTION_TECH_DISCOVERED));
        ICCardActivity card = AppLaunch.last(reached, ICCardActivity.class);
        assertNotNull(card);
        assertTrue(card.getIntent().getBooleanExtra("launch", false));

        reached = AppLaunch.follow(boot(Intent.ACTION_VIEW).setData(Uri.parse("iconit://resetpw?uid=user%40example.com&token=T0KEN")));
        assertNotNull(AppLaunch.last(reached, WebViewActivity.class));
    }
}
