package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.connect.WebUIConnector;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.web.WebViewUI;

/** Job 22: my profile, the account pages of the WebUI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class MyProfileJobTest {

    /** The WebUI page shown over the home tab: it was asked for as the request says, for this user. */
    private static void showsAccountPage(MainActivity main, WebUIConnector.WebUIRequest expected) {
        WebViewFragment page = (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        WebViewUI ui = page.getManager().getFrontView();
        assertEquals(expected.url, ui.getLastUrl());
        String post = new String(ui.getLastPost());
        assertTrue(post, post.contains("\"iconitId\":\"" + User.getInstance().getIconitId() + "\""));
    }

    @Test
    public void myProfileAndTheDataResetOpenTheUsersAccountPages() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_settings_myprofile));
        showsAccountPage(main, WebUIConnector.createAccountProfileRequest());
        main.getOnBackPressedDispatcher().onBackPressed();
        JobSteps.run(200);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        tap(main, main.getString(R.string.home_settings_other));
        tap(main, main.getString(R.string.data_reset));
        showsAccountPage(main, WebUIConnector.createAccountDeleteRequest());
    }
}
