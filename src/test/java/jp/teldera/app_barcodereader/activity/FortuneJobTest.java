package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.fragment.HomeFragment;
import stubserver.StubServer;

/** Job 19: the fortune (omikuji) page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class FortuneJobTest {

    @Test
    public void theCameraMenusFortuneOpensTheFortunePageAndBackWalksItsPagesFirst() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = JobSteps.newUser(false);
        tap(main, main.getString(R.string.camera_menu_fortune));
        assertTrue(main.getCurrentFlagment() instanceof HomeFragment);
        FortuneActivity fortune = open(main);
        WebView page = fortune.findViewById(R.id.webView);
        assertEquals(ConnectConfig.URL_FORTUNE_JA, shadowOf(page).getLastLoadedUrl());

        shadowOf(page).pushEntryToHistory(ConnectConfig.URL_FORTUNE_JA);
        shadowOf(page).pushEntryToHistory(StubServer.url() + "client/lu/fortunetelling/result");
        fortune.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(fortune.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        fortune.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(fortune.isFinishing());
    }
}
