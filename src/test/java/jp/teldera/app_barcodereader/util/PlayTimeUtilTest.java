package jp.teldera.app_barcodereader.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import io.privonor.sdk.internal.PrivonorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.connect.point.PointAgreeTask;
import jp.teldera.app_barcodereader.model.json.response.PointAgreeResponse;
import stubserver.StubServer;

/** The play-time job: PlayTimeUtil initialises the SDK for the user and opens its catalog screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeUtilTest {

    @Before
    public void server() {
        StubServer.start();
    }

    @Test
    public void launchOpensTheCatalogForTheUserAndHearsItOpenAndClose() throws Exception {
        Activity main = AppLaunch.agreeAsNewUser();
        List<String> heard = new ArrayList<>();
        // the user agrees to the point terms, as the point screens ask before play time
        Handler handler = new Handler(Looper.getMainLooper());
        new PointAgreeTask(handler, new PointAgreeTask.Listener() {
            @Override
            public void onPostExecute(PointAgreeResponse result) {
                heard.add("agreed");
            }

            @Override
            public void onError() {
                heard.add("not agreed");
            }
        }).execute(main);
        for (int i = 0; i < 200 && heard.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[agreed]", heard.toString());
        heard.clear();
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
