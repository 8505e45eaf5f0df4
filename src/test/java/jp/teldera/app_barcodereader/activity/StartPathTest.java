package jp.teldera.app_barcodereader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.CameraFragment;
import jp.teldera.app_barcodereader.fragment.HistoryFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import stubserver.StubServer;

/** The start path: Boot, the terms for a new user, then MainActivity and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void server() {
        StubServer.start();
    }

    @Test
    public void newUserAgreesThenLandsOnDefaultTabAndNextStartSkipsTheTerms() throws Exception {
        AppLaunch.start(AppLaunch.launcherIntent());
        Intent next = AppLaunch.next(3000);
        assertEquals(TOSActivity.class.getName(), next.getComponent().getClassName());

        Activity tos = AppLaunch.start(next);
        tos.findViewById(R.id.agreeBtn).performClick();
        MainActivity main = (MainActivity) AppLaunch.start(AppLaunch.next(3000));
        assertTrue(SettingsV4.getInstance().isAgree());
        assertTrue(StubServer.start().state().known(User.getInstance().getIconitId()));   // the id the server handed out
        assertTrue(main.getCurrentFlagment() instanceof CameraFragment);
        assertTrue(main.findViewById(R.id.tab_camera).isSelected());

        String agreedToken = StubServer.start().state().user(User.getInstance().getIconitId()).pushToken;
        FirebaseMessaging.getInstance().deleteToken();   // the messaging token changes: the next getToken makes a new one
        AppLaunch.start(AppLaunch.launcherIntent());
        next = AppLaunch.next(3000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(AppLaunch.next(500));
        assertFalse(ShadowToast.showedToast(main.getString(R.string.failed_connect)));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertNotEquals(agreedToken, token);
        assertEquals(token, StubServer.start().state().user(User.getInstance().getIconitId()).pushToken);
    }

    @Test
    public void updateFragmentShowsThatTabsFragment() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        main.updateFragment(R.id.tab_history, true);
        AppLaunch.next(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
        assertTrue(main.findViewById(R.id.tab_history).isSelected());
        assertFalse(main.findViewById(R.id.tab_camera).isSelected());
    }

    @Test
    public void settingsAsTheStartScreenOpensOnceAndNotAgainWhenHomeComesBack() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        AppLaunch.follow(AppLaunch.next(500));
        SettingsV4.getInstance().setLauncher(CommonType.LAUNCHER_SETTINGS);
        main.finish();
        AppLaunch.start(AppLaunch.launcherIntent());
        main = (MainActivity) AppLaunch.start(AppLaunch.next(3000));
        assertEquals(AppSettingsActivity.class.getName(), AppLaunch.next(1000).getComponent().getClassName());

        // a screen of the home tab goes over it, and back shows home again
        JobSteps.tap(main, main.getString(R.string.home_settings_other));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertNull(AppLaunch.next(1000));
    }
}
