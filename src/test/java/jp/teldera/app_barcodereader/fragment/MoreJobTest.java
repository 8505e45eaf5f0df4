package jp.teldera.app_barcodereader.fragment;

import static jp.teldera.app_barcodereader.JobSteps.link;
import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.run;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.LicenseActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.CameraUtil;

/** Job 24: More (help, contact and support, licences). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // the support page is the Japanese branch
public class MoreJobTest {

    private static MainActivity more() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_settings_other));
        assertTrue(main.getCurrentFlagment() instanceof MoreFragment
                || main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MoreFragment);
        return main;
    }

    @Test
    public void theLicencesNameTheDecoderLibraryVersion() throws Exception {
        MainActivity main = more();
        tap(main, main.getString(R.string.license));
        Activity licences = open(main);
        assertTrue(licences instanceof LicenseActivity);
        String text = ((TextView) licences.findViewById(R.id.license_display)).getText().toString();
        assertTrue(text, text.contains(main.getString(R.string.license_body, CameraUtil.getMsQrDecLibVersion())));
    }

    @Test
    public void helpAndSupportOpenTheirPagesForTheUser() throws Exception {
        MainActivity main = more();
        tap(main, main.getString(R.string.help));
        Activity help = open(main);
        WebView helpPage = help.findViewById(R.id.webView);
        assertEquals(ConnectConfig.URL_HELP, shadowOf(helpPage).getLastLoadedUrl());
        // the help page can't be loaded: the app's own error page and a notice instead
        shadowOf(helpPage).getWebViewClient().onReceivedError(helpPage, link(ConnectConfig.URL_HELP), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals("file:///android_asset/webview_error.html", shadowOf(helpPage).getLastLoadedUrl());
        help.getAssets().open("webview_error.html").close();
        assertEquals(main.getString(R.string.failed_connect), ShadowToast.getTextOfLatestToast());
        help.finish();

        tap(main, main.getString(R.string.tos1));   // the terms in the user's language
        assertEquals(ConnectConfig.URL_TOS_JP, shadowOf(main).getNextStartedActivity().getDataString());

        tap(main, main.getString(R.string.support));
        SupportFragment support = (SupportFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        WebView form = support.getWebView();
        String url = shadowOf(form).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConnectConfig.WWW_HOST + "client/lu/inquiry/form?iconitid=" + User.getInstance().getIconitId()
                + "&packagename=" + main.getPackageName() + "&"));
        WebViewClient client = shadowOf(form).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(form, link(url + "&step=2")));
        assertTrue(client.shouldOverrideUrlLoading(form, link(ConnectConfig.URL_SUPPORT + "/faq")));
        assertEquals(WebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        run(100);
    }
}
