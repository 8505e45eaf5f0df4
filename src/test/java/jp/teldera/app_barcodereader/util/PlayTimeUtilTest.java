package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.privonor.sdk.internal.PrivonorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.JobSteps;

/** The play-time job: PlayTimeUtil initialises the SDK for the user and opens its catalog screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja") // point missions run in Japanese only
public class PlayTimeUtilTest {

    @Test
    public void launchOpensTheCatalogForTheUserAndHearsItOpenAndClose() throws Exception {
        // a user who agreed to the point terms, as the point screens ask before play time
        Activity main = JobSteps.newUser(true);
        Handler handler = new Handler(Looper.getMainLooper());
        List<String> heard = new ArrayList<>();
        PlayTimeUtil.launch(main, handler, new PlayTimeUtil.PlayTimeLaunchListener() {
            @Override
            public void onOpened() {
                heard.add("opened");
            }

            @Override
            public void onClosed() {
                heard.add("closed");
            }

            @Override
            public void onError() {
                heard.add("error");
            }
        });
        Intent next = AppLaunch.next(10000);
        assertEquals(PrivonorActivity.class.getName(), next.getComponent().getClassName());

        // the catalog page comes from the bundle the SDK installed for this user
        PrivonorActivity catalog = (PrivonorActivity) AppLaunch.start(next);
        WebView web = catalog.getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(200, shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url).getStatusCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        catalog.finish();
        PlayTimeUtil.destroy();
        assertEquals("[opened, closed]", heard.toString());
    }
}
