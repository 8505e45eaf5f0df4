package io.privonor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import io.privonor.core.net.BackendClient;
import io.privonor.core.net.BackendException;
import io.privonor.core.net.BackendResponseHandler;
import io.privonor.core.net.CatalogIntentProvider;
import io.privonor.core.net.EventOrigin;
import io.privonor.core.net.ExtraPayload;
import io.privonor.core.net.HttpRequest;
import io.privonor.core.net.HttpStatusException;
import io.privonor.core.net.ParamsValidator;
import io.privonor.core.net.PlaytimeEvent;
import io.privonor.core.net.RequestRetrier;
import io.privonor.core.net.Result2;
import io.privonor.core.net.SdkStateHolder;
import io.privonor.core.net.ServiceLocator;
import io.privonor.core.net.StudioSourceType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The play-time SDK's catalog: a refused init reaches the launch listener, and the rules the catalog job rests on. */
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
        assertFalse(RequestRetrier.shouldRetry(request, new Result2(403, null, null)));
        assertFalse(RequestRetrier.shouldRetry(request, new Result2(406, null, null)));
        assertTrue(RequestRetrier.shouldRetry(request, new Result2(500, null, null)));

        // a 406 marks the user as not served before it fails the call
        try {
            new BackendResponseHandler().handleError(new HttpStatusException("{}", 406, 0));
            fail();
        } catch (BackendException e) {
            assertEquals(406, e.statusCode);
        }
        assertEquals(Integer.valueOf(1), ServiceLocator.getConfigStore().get("m", 0));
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
