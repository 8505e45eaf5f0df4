package io.privonor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import org.robolectric.RuntimeEnvironment;

import io.privonor.core.net.BackendClient;
import io.privonor.core.net.ClickStateProvider;
import io.privonor.core.net.BackendException;
import io.privonor.core.net.BackendResponseHandler;
import io.privonor.core.net.BundleInstaller;
import io.privonor.core.net.CatalogIntentProvider;
import io.privonor.core.net.EventOrigin;
import io.privonor.core.net.ExtraPayload;
import io.privonor.core.net.HashUtils;
import io.privonor.core.net.HttpRequest;
import io.privonor.core.net.HttpRequestExecutor;
import io.privonor.core.net.HttpStatusException;
import io.privonor.core.net.ParamsValidator;
import io.privonor.core.net.PlaytimeEvent;
import io.privonor.core.net.RequestRetrier;
import io.privonor.core.net.HttpResult;
import io.privonor.core.net.SdkStateHolder;
import io.privonor.core.net.ServiceLocator;
import io.privonor.core.net.StudioSourceType;
import io.privonor.sdk.connect.bridge.ApplicationClickInfo;
import io.privonor.sdk.internal.PrivonorActivity;
import io.privonor.sdk.internal.StartupInitializer;
import io.privonor.utils.Time;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.PrivonorApi;
import stubserver.StubServer;

/** The play-time SDK's catalog: an init carries the SDK's version, a refused init reaches the launch listener, and the rules the catalog job rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlaytimeCatalogTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @Test
    public void launchListenerHearsTheServerRefusingAnotherAppsHash() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the app's first init binds its SDK hash on the backend; another hash for the app is refused
        show(activity, "YOUR_PLAYTIME_SDK_HASH");
        // the init tells the backend the SDK's version (4.3.0, code 40300200)
        assertEquals(List.of("40300200", "4.3.0"), PrivonorApi.initVersion);
        Object outcome = show(activity, "another-apps-sdk-hash");
        assertTrue(String.valueOf(outcome), outcome instanceof PlaytimeException);
        assertTrue(((PlaytimeException) outcome).getMessage(), ((PlaytimeException) outcome).getMessage().contains("Mismatched App ID and SDK hash"));
        assertFalse(SdkStateHolder.initialized.get());
    }

    @Test
    public void rulesTheCatalogRestsOn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(context);
        SdkStateHolder.initialized.set(false);
        CatalogIntentProvider provider = new CatalogIntentProvider(ServiceLocator.getCatalogController(), context, PlaytimeParams.EMPTY);
        // no catalog before an init, and none while the init's device data is missing
        assertError(provider, "Playtime is not initialized.");
        SdkStateHolder.initialized.set(true);
        ServiceLocator.getConfigStore().put("c", null);
        assertError(provider, "The device is not set up for Playtime.");

        // params a call passes are kept and stand in for calls without params
        PlaytimeParams params = new PlaytimeParams.Builder().setUaNetwork("net").setPlacement("home").build();
        ParamsValidator.validate(params);
        ParamsValidator.validate(PlaytimeParams.EMPTY);
        assertEquals(params, ParamsValidator.loadParams());
        assertEquals("home", ParamsValidator.toMap(null).get("placement"));

        // an event carries who, where and the params; refusals are not tried again
        BackendClient client = ServiceLocator.getBackendClient();
        JSONObject event = client.eventJson(new PlaytimeEvent("offerwall_show_successful", EventOrigin.PUBLISHER,
                Collections.singletonMap("AppID", "app"), Collections.emptyMap(), params), new ExtraPayload(StudioSourceType.STUDIO));
        assertEquals("publisher", event.getString("Channel"));
        assertEquals(client.getDeviceId(), event.getString("DeviceID"));
        assertEquals("net", event.getJSONObject("Params").getString("ua_network"));
        assertEquals("studio", event.getString("IntegrationType"));
        HttpRequest request = new HttpRequest("https://127.0.0.1/", "POST", null, null);
        assertFalse(RequestRetrier.shouldRetry(request, new HttpResult(403, null, null)));
        assertFalse(RequestRetrier.shouldRetry(request, new HttpResult(406, null, null)));
        assertTrue(RequestRetrier.shouldRetry(request, new HttpResult(500, null, null)));

        // a 406 marks the user as not served before it fails the call
        try {
            new BackendResponseHandler().handleError(new HttpStatusException("{}", 406, 0));
            fail();
        } catch (BackendException e) {
            assertEquals(406, e.statusCode);
        }
        assertEquals(Integer.valueOf(1), ServiceLocator.getConfigStore().get("m", 0));
    }

    @Test
    public void autoInitAtTheNextStartRestoresTheSdkUnlessTheManifestTurnsItOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // an earlier run initialised the SDK for a user; the next start finds the SDK not initialised
        show(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_PLAYTIME_SDK_HASH");
        assertTrue(SdkStateHolder.initialized.get());
        SdkStateHolder.initialized.set(false);
        SdkStateHolder.initStarted.set(false);
        ShadowConnectivityManager connectivity = shadowOf(context.getSystemService(ConnectivityManager.class));
        List<ConnectivityManager.NetworkCallback> waiting = new ArrayList<>(connectivity.getNetworkCallbacks());

        // the start installs the manifest's startup provider (Robolectric does it when it is first asked for): it runs
        // the SDK's initializer, which waits for a network, then inits again with what the earlier init stored
        Robolectric.setupContentProvider(InitializationProvider.class, "jp.teldera.app_barcodereader.androidx-startup");
        assertTrue(AppInitializer.getInstance(context).isEagerlyInitialized(StartupInitializer.class));
        List<ConnectivityManager.NetworkCallback> added = new ArrayList<>(connectivity.getNetworkCallbacks());
        added.removeAll(waiting);
        assertEquals(1, added.size());
        assertFalse(SdkStateHolder.initialized.get());
        added.get(0).onAvailable(ShadowNetwork.newInstance(1));
        for (int i = 0; i < 400 && ShadowLog.getLogsForTag("StartupInitializer").stream().noneMatch(l -> "Playtime auto init is done".equals(l.msg)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(SdkStateHolder.initialized.get());
        assertFalse(connectivity.getNetworkCallbacks().contains(added.get(0)));

        // the app's manifest meta-data can turn auto-init off
        Bundle metaData = ServiceLocator.getManifestHolder().getManifestParser().getMetaData().getValue();
        metaData.putBoolean("io.privonor.Playtime.AUTO_INIT_ENABLED", false);
        try {
            new StartupInitializer().create(context);
            assertEquals(waiting.size(), connectivity.getNetworkCallbacks().size());
        } finally {
            metaData.remove("io.privonor.Playtime.AUTO_INIT_ENABLED");
        }
    }

    @Test
    public void discoveryBroadcastAnswersWhetherTheUserRecentlyClickedThatApp() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(context);
        ClickStateProvider.INSTANCE.invoke().setCache(Collections.singletonMap("com.example.clicked", new ApplicationClickInfo(new Time(System.currentTimeMillis()))));
        Bundle clicked = discover(context, "com.example.clicked");
        assertTrue(clicked.getBoolean("C"));
        assertTrue(clicked.containsKey("CTM"));
        assertEquals("n1", clicked.getString("NONCE"));
        assertFalse(discover(context, "com.example.other").getBoolean("C"));
        assertEquals("NO_PACKAGE_NAME_EXTRA", discover(context, null).getString("ERROR"));
    }

    @Test
    public void aBundleWithFilesInFoldersInstallsWithoutFolderEntries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ServiceLocator.initialize(context);
        // the downloaded bundle names css/catalog.css but has no entry for the folder css/
        File bundle = new File(context.getFilesDir(), "privonor/ow/ow.zip");
        bundle.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            zip.putNextEntry(new ZipEntry("css/catalog.css"));
            zip.write("main { color: teal; }".getBytes(StandardCharsets.UTF_8));
        }
        BundleInstaller.installBundle(context, 7, HashUtils.toHex(HashUtils.fileChecksum(bundle)));
        assertTrue(new File(context.getFilesDir(), "privonor/ow/css/catalog.css").isFile());
        assertEquals(Integer.valueOf(7), ServiceLocator.getConfigStore().get("n", 0));
    }

    @Test
    public void aRequestBodyInJapaneseReachesTheBackendIntact() throws Exception {
        show(Robolectric.buildActivity(Activity.class).setup().get(), "YOUR_PLAYTIME_SDK_HASH");
        // the app-list endpoint answers with the apps it was sent
        HttpRequest request = new HttpRequest(BackendClient.getBaseUrl() + "v1/apps", "POST", ServiceLocator.getBackendClient().buildHeaders(), null);
        request.body = "{\"Apps\":[\"バーコードリーダー\"]}";
        HttpResult result = HttpRequestExecutor.performRequest(request);
        assertEquals(String.valueOf(result), "バーコードリーダー", new JSONObject(result.body).getJSONArray("Apps").getString(0));
    }

    @Test
    public void aBinaryAssetOfTheHostedBundleKeepsItsBytes() throws Exception {
        ServiceLocator.initialize(RuntimeEnvironment.getApplication());
        // the hosted catalog's requests go through the SDK; the backend's zip stands for its images and fonts
        String url = BackendClient.getBaseUrl() + "ow/bundle.zip";
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        WebResourceResponse response = PrivonorActivity.buildResponse(url);
        assertArrayEquals(served, response.getData().readAllBytes());
    }

    private static Bundle discover(Context context, String packageName) {
        Intent intent = new Intent("io.privonor.sdk.connect.bridge.DISCOVER").setPackage(context.getPackageName())
                .putExtra("NONCE", "n1").putExtra("PACKAGE_NAME", packageName);
        AtomicReference<Bundle> answer = new AtomicReference<>();
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                answer.set(getResultExtras(true));
            }
        }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get();
    }

    private static void assertError(CatalogIntentProvider provider, String message) {
        try {
            provider.invoke();
            fail();
        } catch (Exception e) {
            assertTrue(String.valueOf(e), e instanceof PlaytimeException && e.getMessage().endsWith(message));
        }
    }

    /** Opens the catalog with the given SDK hash; gives "launched" or the error the listener heard. */
    private static Object show(Activity activity, String sdkHash) throws InterruptedException {
        AtomicReference<Object> outcome = new AtomicReference<>();
        Playtime.showCatalog(activity, new PlaytimeOptions().setUserId("user-1").setSDKHash(sdkHash), new PlaytimeCatalogLaunchListener() {
            @Override
            public void onCatalogLaunched() {
                outcome.set("launched");
            }

            @Override
            public void onError(PlaytimeException error) {
                outcome.set(error);
            }
        });
        for (int i = 0; i < 400 && outcome.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        if (outcome.get() == null) {
            fail("the launch listener heard nothing");
        }
        return outcome.get();
    }
}
