package jp.teldera.app_barcodereader.activity;

import static jp.teldera.app_barcodereader.JobSteps.dialogText;
import static jp.teldera.app_barcodereader.JobSteps.open;
import static jp.teldera.app_barcodereader.JobSteps.run;
import static jp.teldera.app_barcodereader.JobSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.teldera.app_barcodereader.JobSteps;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.CongestionMapFragment;

/** Job 20: the congestion map (location permission, location settings, the map page). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class CongestionMapJobTest {

    @Test
    public void theMapAsksForLocationAndReloadsOnceItHasIt() throws Exception {
        MainActivity main = JobSteps.newUser(false);
        main.findViewById(R.id.tab_home).performClick();
        tap(main, main.getString(R.string.home_item_congestionmap));
        CongestionMapActivity map = open(main);
        WebView page = map.findViewById(R.id.webView);
        assertEquals(CongestionMapFragment.UNERRY_URL, shadowOf(page).getLastLoadedUrl());

        // the app says why it wants the location before Android asks
        assertTrue(dialogText().contains(map.getString(R.string.permission_use_congestion_map)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(map).getLastRequestedPermission().requestedPermissions[0]);

        // granted while the location service is off: the location settings open
        LocationManager location = map.getSystemService(LocationManager.class);
        shadowOf(location).setLocationEnabled(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        map.onRequestPermissionsResult(2020, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent settings = shadowOf(map).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals(map.getString(R.string.location_off), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(page).getReloadInvocations());

        // back from the settings with the location on: the map reloads
        shadowOf(location).setLocationEnabled(true);
        shadowOf(map).receiveResult(settings, Activity.RESULT_OK, null);
        run(100);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void onlyTheMapsOwnPageMayLocateTheUser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CongestionMapActivity map = Robolectric.buildActivity(CongestionMapActivity.class).setup().get();
        WebChromeClient chrome = shadowOf((WebView) map.findViewById(R.id.webView)).getWebChromeClient();
        List<String> allowed = new ArrayList<>();
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> {
            if (allow) allowed.add(origin);
            assertFalse(retain);
        };
        String own = CongestionMapFragment.UNERRY_URL.substring(0, CongestionMapFragment.UNERRY_URL.indexOf("/", 8));
        chrome.onGeolocationPermissionsShowPrompt(own, answer);
        chrome.onGeolocationPermissionsShowPrompt("https://ads.example", answer);
        chrome.onGeolocationPermissionsShowPrompt("http" + own.substring(5), answer);
        assertEquals(List.of(own), allowed);
    }
}
