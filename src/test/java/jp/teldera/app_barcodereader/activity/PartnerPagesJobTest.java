package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.SHA1Util;

/** Job 26: the partner services' pages from the home hub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // partner items are on the Japanese home hub only
public class PartnerPagesJobTest {

    @Test
    public void partnerItemsOpenTheirPagesAndTheChatIntroducesItselfFirst() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        String id = User.getInstance().getIconitId();

        tap(main, main.getString(R.string.home_services_zigenchat));
        ZigenIntroActivity intro = open(main);
        String introUrl = shadowOf((WebView) intro.findViewById(R.id.dl_present_webview)).getLastLoadedUrl();
        assertTrue(introUrl, introUrl.startsWith(ConnectConfig.URL_ZIGEN_INTRODUCTION + "?i=" + SHA1Util.SHA1(id) + "&c="));
        intro.finish();
        tap(main, main.getString(R.string.home_services_zigenchat));   // the intro is shown once
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("zigenchat.com", chat.getHost());
        assertEquals(SHA1Util.SHA1(id), chat.getQueryParameter("i"));
        assertFalse(chat.getQueryParameter("c").isEmpty());

        tap(main, main.getString(R.string.home_services_monotalk));
        Intent monotalk = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), monotalk.getComponent().getClassName());
        assertEquals(ConnectConfig.URL_MONOTALK_TOP, ((BaseAction) monotalk.getSerializableExtra("action")).getParams().getData());

        tap(main, main.getString(R.string.home_wellfy));
        Intent wellfy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wellfy.getAction());
        assertEquals("wellfy.jp", wellfy.getData().getHost());
    }
}
