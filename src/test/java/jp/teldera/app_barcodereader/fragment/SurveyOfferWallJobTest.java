package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.JobSteps.back;
import static jp.teldera.app_barcodereader.JobSteps.balanceOnServer;
import static jp.teldera.app_barcodereader.JobSteps.dialogText;
import static jp.teldera.app_barcodereader.JobSteps.link;
import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.run;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static jp.teldera.app_barcodereader.JobSteps.tapMission;
import static jp.teldera.app_barcodereader.JobSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.OwActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import stubserver.StubServer;

/** Job 16: surveys and offer walls for points (download apps, the survey, research, the GF rewards wall). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class SurveyOfferWallJobTest {

    @After
    public void serverUp() {
        StubServer.start();
    }

    private static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    @Test
    public void aDownloadAppPaysOnceItIsInstalledUnlessItWasThereBefore() throws Exception {
        install("example.recipes");
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 5);
        Activity apps = open(main);
        RecyclerView list = apps.findViewById(R.id.data_list);
        waitFor(() -> list.getChildCount() == 2);
        View puzzle = list.getChildAt(0), recipes = list.getChildAt(1);
        assertFalse(puzzle.findViewById(R.id.submit_btn).isEnabled());
        assertFalse(recipes.findViewById(R.id.download_btn).isEnabled());
        assertEquals(main.getString(R.string.dlappli_installed), ((TextView) recipes.findViewById(R.id.message)).getText().toString());

        puzzle.findViewById(R.id.download_btn).performClick();
        waitFor(() -> shadowOf(apps).peekNextStartedActivity() != null);
        assertEquals("https://play.google.com/store/apps/details?id=example.puzzle", shadowOf(apps).getNextStartedActivity().getDataString());
        install("example.puzzle");
        apps.findViewById(R.id.updateBtn).performClick();
        waitFor(() -> list.getChildAt(0).findViewById(R.id.submit_btn).isEnabled());
        list.getChildAt(0).findViewById(R.id.submit_btn).performClick();

        waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_msg, 30)));
        assertEquals(30, balanceOnServer());
        waitFor(() -> main.getString(R.string.dlappli_rewarded).equals(((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString()));
        assertFalse(list.getChildAt(0).findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void aFinishedSurveyOffersItsPointsAndABonusVideo() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 3);
        Activity survey = open(main);
        WebView page = survey.findViewById(R.id.webView);
        assertEquals(String.format(ConnectConfig.URL_ENQUETE, User.getInstance().getIconitId(),
                PointMissionManager.getInstance().getDeviceId(survey)), shadowOf(page).getLastLoadedUrl());
        View pointBtn = survey.findViewById(R.id.pointBtn);
        assertFalse(pointBtn.isShown());

        String thanks = answer(shadowOf(page).getLastLoadedUrl());
        assertTrue(thanks, thanks.startsWith(ConnectConfig.URL_ENQUETE_FINISHED));
        shadowOf(page).getWebViewClient().onPageFinished(page, thanks);
        assertTrue(pointBtn.isShown());
        assertEquals(5, balanceOnServer());
        waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_wup2)));
        ShadowDialog.getLatestDialog().findViewById(R.id.wupBtn).performClick();
        waitFor(() -> dialogText().contains(main.getString(R.string.pointaction_msg, 1)));
        assertEquals(5 + 1, balanceOnServer());

        pointBtn.performClick();
        back(main, survey);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab)).getSelectedTabPosition());
    }

    @Test
    public void researchListsTheServersSurveysAnsweredOnTheirPageAndSaysSoWhenItCannotReachIt() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 4);
        Activity research = open(main);
        RecyclerView list = research.findViewById(R.id.data_list);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Daily life", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        View button = list.getChildAt(0).findViewById(R.id.button);
        assertTrue(button.isEnabled());
        button.performClick();
        Intent page = shadowOf(research).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        answer(((BaseAction) page.getSerializableExtra("action")).getParams().getData());
        research.finish();

        tapMission(main.findViewById(R.id.container), 4);
        Activity second = open(main);
        RecyclerView again = second.findViewById(R.id.data_list);
        waitFor(() -> again.getChildCount() == 1);
        TextView answered = again.getChildAt(0).findViewById(R.id.button);
        assertFalse(answered.isEnabled());
        assertEquals(main.getString(R.string.gmoresearch_answered), answered.getText().toString());

        second.finish();
        StubServer.stop();
        tapMission(main.findViewById(R.id.container), 4);
        Activity offline = open(main);
        TextView nodata = offline.findViewById(R.id.nodata);
        waitFor(nodata::isShown);
        assertEquals(main.getString(R.string.failed_connect), nodata.getText().toString());
    }

    @Test
    public void deletingTheAccountLeavesTheResearchPanel() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        assertTrue(read(GMOResearchFragment.getSurveyListUrl(main)).contains("Daily life"));
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_settings_other));
        tap(main, main.getString(R.string.data_reset));
        WebView page = ((WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getManager().getFrontView().getWebView();
        // the account page's form, sent: the page the server ends on links the app's command
        String done = read(StubServer.url() + "pf/1/account/delete/done?iconitId=" + User.getInstance().getIconitId());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(done.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1")));
        run(500);
        assertEquals("[]", read(GMOResearchFragment.getSurveyListUrl(main)));
    }

    /** The user answers the survey page as the WebView shows it (its form sent with an answer); the URL it ends on. */
    private static String answer(String url) throws Exception {
        String page = read(url);
        StringBuilder sent = new StringBuilder(page.replaceAll("(?s).*<form action=\"([^\"]*)\".*", "$1") + "?answer=Fine");
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) sent.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        URLConnection sending = new URL(new URL(url), sent.toString()).openConnection();
        sending.getInputStream().close();
        return sending.getURL().toString();
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theOfferWallSendsOutsideLinksToTheBrowserAndClosesOnItsBackLink() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 15);
        Activity wall = open(main);
        WebView page = wall.findViewById(R.id.webView);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("suid=" + PointMissionManager.getInstance().getDeviceId(wall) + "&spram1=" + User.getInstance().getIconitId()));

        WebViewClient client = shadowOf(page).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, link("https://wall.example/offer/2")));
        assertTrue(client.shouldOverrideUrlLoading(page, link("iconitow://browser?url=https%3A%2F%2Fshop.example%2Fa")));
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/a", browser.getDataString());
        assertFalse(wall.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(page, link("iconitow://back")));
        assertTrue(wall.isFinishing());
        run(100);
    }

    /** The offer-wall courses as the stored settings name them. */
    private static void courses(boolean appDriver, boolean gree, boolean cyberAgent, String defaultCourse) throws Exception {
        Object[][] values = {{"appdriver_show", appDriver}, {"greeadsreward_show", gree},
                {"cyberagent_superwall_show", cyberAgent}, {"ow_default_course", defaultCourse}};
        for (Object[] value : values) {
            Field field = SettingsV4.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(SettingsV4.getInstance(), value[1]);
        }
    }

    @Test
    public void theOfferWallScreenShowsNoWallWhileNoCourseIsEnabledAndClosesOnBack() throws Exception {
        JobSteps.newUser(false);
        OwActivity wall = Robolectric.buildActivity(OwActivity.class).setup().get();
        run(300);
        assertEquals(View.NO_ID, ((RadioGroup) wall.findViewById(R.id.radio)).getCheckedRadioButtonId());
        assertNull(wall.getSupportFragmentManager().findFragmentById(R.id.container));
        wall.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void theOfferWallScreenOpensOnAnEnabledCourse() throws Exception {
        JobSteps.newUser(false);
        courses(false, true, true, null);
        OwActivity wall = Robolectric.buildActivity(OwActivity.class).setup().get();
        run(300);
        assertEquals(R.id.greeadsreward_btn, ((RadioGroup) wall.findViewById(R.id.radio)).getCheckedRadioButtonId());
        assertTrue(wall.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GreeAdsRewardFragment);

        courses(true, false, true, "B");   // the stored default names a course no longer enabled
        wall = Robolectric.buildActivity(OwActivity.class).setup().get();
        run(300);
        assertEquals(R.id.appdriver_btn, ((RadioGroup) wall.findViewById(R.id.radio)).getCheckedRadioButtonId());
        assertTrue(wall.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AppDriverFragment);
    }
}
