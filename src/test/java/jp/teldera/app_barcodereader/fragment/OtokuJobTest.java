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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.OtokuActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.ConnectConfig;

/** Job 18: deals (the deals page, its articles and the daily reading mission). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class OtokuJobTest {

    private static WebView page(OtokuActivity deals) {
        return deals.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.webView);
    }

    /** Reads the article the deals page offers to its end and comes back to the deals page. */
    private static void readArticle(OtokuActivity deals, int id) throws Exception {
        deals.findViewById(R.id.actionBtn).performClick();
        run(200);
        WebView article = page(deals);
        assertEquals(String.format(ConnectConfig.URL_RPG, id), shadowOf(article).getLastLoadedUrl());
        article.scrollTo(0, 10);
        waitFor(() -> dialogText().contains(deals.getString(R.string.pointaction_msg, 1)));
        ShadowDialog.getLatestDialog().dismiss();
        deals.getOnBackPressedDispatcher().onBackPressed();
        run(200);
    }

    @Test
    public void readingArticlesToTheEndEarnsTheDaysStamps() throws Exception {
        MainActivity main = JobSteps.newUser(true);
        tapMission(main.findViewById(R.id.container), 2);
        OtokuActivity deals = open(main);
        assertEquals(ConnectConfig.URL_OTOKU, shadowOf(page(deals)).getLastLoadedUrl());
        assertFalse(deals.findViewById(R.id.stamp01).isShown());

        readArticle(deals, 1);
        assertTrue(deals.findViewById(R.id.stamp01).isShown());
        assertTrue(deals.findViewById(R.id.actionBtn).isEnabled());
        readArticle(deals, 2);
        assertTrue(deals.findViewById(R.id.stamp02).isShown());
        assertFalse(deals.findViewById(R.id.actionBtn).isEnabled());
        assertEquals(2, balanceOnServer());

        deals.getOnBackPressedDispatcher().onBackPressed();
        back(main, deals);
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.pointmission_amounts_value)).getText().toString()));
    }

    @Test
    public void theDealsPageFromTheHubShowsItsBannerAndSendsOutsideLinksToTheBrowser() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_otokuinfo));
        OtokuActivity deals = open(main);
        assertEquals(main.getString(R.string.home_otokuinfo), ((TextView) deals.findViewById(R.id.actionbar_caption)).getText().toString());
        assertEquals(View.GONE, deals.findViewById(R.id.actionBtn).getVisibility());   // no mission without the point terms

        WebView page = page(deals);
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, ConnectConfig.URL_OTOKU, null);
        assertTrue(deals.findViewById(R.id.bannerArea).isShown());
        assertTrue(client.shouldOverrideUrlLoading(page, link("https://shop.example/sale")));
        Intent opened = shadowOf(deals).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        client.onPageStarted(page, "https://shop.example/other", null);
        assertFalse(deals.findViewById(R.id.bannerArea).isShown());
    }
}
