package jp.teldera.app_barcodereader.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jp.teldera.app_barcodereader.AppLaunch;
import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.fragment.WebViewFragment;

/**
 * A WebUI page in MainActivity. WebView renders nothing here, so a page's link or script navigation is played as
 * WebView does it: the URL goes to the page's WebViewClient.shouldOverrideUrlLoading.
 */
public final class WebPage {
    public final MainActivity main;
    private static long lastCall;

    private WebPage(MainActivity main) {
        this.main = main;
    }

    /** A new user agrees to the terms and opens the icon-book tab. */
    public static WebPage iconBook() throws Exception {
        MainActivity main = (MainActivity) AppLaunch.agreeAsNewUser();
        AppLaunch.next(500);
        main.findViewById(R.id.tab_icon_book).performClick();
        AppLaunch.next(300);
        return new WebPage(main);
    }

    public WebViewFragment fragment() {
        return (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public WebViewUI front() {
        return fragment().getManager().getFrontView();
    }

    /**
     * The page navigates to the URL (a user taps a link, or its script sets location); as a user would, not within
     * the half second after the last command, which WebCommand ignores as a double tap.
     */
    public boolean call(String url) throws Exception {
        Thread.sleep(Math.max(0, lastCall + 600 - System.currentTimeMillis()));
        lastCall = System.currentTimeMillis();
        WebView view = front().getWebView();
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, JobSteps.link(url));
    }

    /** What the app last loaded into the page: a page URL or the javascript: callback. */
    public String loaded() {
        return front().getLastUrl();
    }

    /** The user goes through the activity the page started and comes back: its result reaches MainActivity. */
    public void returnFrom(Intent started, Activity done) {
        returnFrom(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The user comes back from an outside activity (a picker) the page started, with its result. */
    public void returnFrom(Intent started, int resultCode, Intent result) {
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        shadowOf(main).receiveResult(started, resultCode, result);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "result"));
    }
}
