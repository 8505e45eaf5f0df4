package jp.obnotia.sscore.vamp.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.obnotia.sscore.vamp.cache.SSCoreCache;
import jp.obnotia.sscore.vamp.cache.SSCoreCacheIO;
import jp.obnotia.sscore.vamp.cache.SSCoreCacheItem;
import jp.obnotia.sscore.vamp.http.SSCoreHttp;
import jp.obnotia.sscore.vamp.http.SSCoreHttpAggregation;
import jp.obnotia.sscore.vamp.sequence.Sequencer;
import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sscore rules: cloud-config parsing and its server / memory / disk-cache fallbacks, cache expiry, the sequencer. */
@RunWith(RobolectricTestRunner.class)
public class SSCoreRulesTest {
    private static final String CONFIG = "{\"v11\":[{\"log\":\"debug\"},{\"omsdk\":\" http://127.0.0.1/om.js \"},"
            + "{\"ad_report\":{\"api\":\"http://127.0.0.1/report\",\"items\":["
            + "{\"code\":1,\"title\":{\"ja\":\"不快\",\"en\":\"Offensive\"},\"contents\":[{\"code\":11,\"title\":{\"ja\":\"暴力\",\"en\":\"Violent\"}}]},"
            + "{\"code\":2}]}},{\"log\":\"info\"}],\"EU_COUNTRY_CODES\":[\"DE\",\"FR\"]}";

    private int status;

    private static Result<SSCoreCloudConfig, SSCoreCloudConfigException> await(
            CloudConfigLoader loader, CloudConfigLoader.API api, String version) throws Exception {
        BlockingQueue<Result<SSCoreCloudConfig, SSCoreCloudConfigException>> done = new ArrayBlockingQueue<>(1);
        if (api == null) loader.load(done::add);
        else loader.loadFrom(api, new SSCoreCloudConfig.Version(version), done::add);
        return done.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void cloudConfigParsesThenFallsBackToDiskCache() throws Exception {
        // a local stand-in for the config server: the loader's own addresses are never called
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config.json", ex -> {
            byte[] body = CONFIG.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
            if (status == 200) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            CloudConfigLoader.API api = new CloudConfigLoader.API(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/config.json");
            CloudConfigLoader loader = new CloudConfigLoader(
                    Optional.of(new SSCoreHttpAggregation(SSCoreHttp.getInstance())),
                    CloudConfigLoader.openCache(RuntimeEnvironment.getApplication()),
                    Optional.of(SSCoreCache.memoryCache));

            status = 200;
            SSCoreCloudConfig config = await(loader, api, "v11").value.get();
            assertEquals("info", config.cloudLog.value); // a later element overwrites a key
            assertEquals("http://127.0.0.1/om.js", config.omSdkUrl.url);
            assertEquals(Arrays.asList("DE", "FR"), new ArrayList<>(config.euCountryCodes.codes));
            assertEquals(1, config.adReport.items.size()); // the item without a title is dropped
            assertEquals(11, config.adReport.items.get(0).contents.get(0).code);
            assertEquals("Violent", config.adReport.items.get(0).contents.get(0).title.english);

            // a fresh in-memory entry answers load() without any request
            CloudConfigLoader offline = new CloudConfigLoader(Optional.empty(), Optional.empty(),
                    Optional.of(SSCoreCache.memoryCache));
            assertEquals("info", await(offline, null, null).value.get().cloudLog.value);

            status = 500;
            assertEquals("http://127.0.0.1/report", await(loader, api, "v11").value.get().adReport.api);
            Result<SSCoreCloudConfig, SSCoreCloudConfigException> failed = await(loader, api, "v12");
            assertTrue(failed.value.isEmpty());
            assertEquals(SSCoreCloudConfigException.Code.CONNECTION_ERROR, failed.error.get().code);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void expiredEntriesAreEvictedAndOneYearMeansOneYear() throws Exception {
        SSCoreCloudConfig config = new SSCoreCloudConfig(new JSONObject(CONFIG), SSCoreCloudConfig.Version.DEFAULT);
        long day = 24L * 60 * 60 * 1000;
        SSCoreCacheItem old = new SSCoreCacheItem(config, SSCoreCacheItem.DurationForCacheValidity.oneYear,
                new Date(System.currentTimeMillis() - 366 * day));
        SSCoreCacheItem young = new SSCoreCacheItem(config, SSCoreCacheItem.DurationForCacheValidity.oneYear,
                new Date(System.currentTimeMillis() - 364 * day));
        assertTrue(old.isExpired());

        SSCoreCacheIO memory = SSCoreCache.memoryCache;
        memory.write(old, "old"); // a write evicts expired entries, this one with them
        memory.write(young, "young");
        assertTrue(memory.read("old").isEmpty());
        assertEquals(young, memory.read("young").get());
    }

    @Test
    public void sequencerPassesValuesOnAndAnErrorSkipsTheRest() {
        List<Object> seen = new ArrayList<>();
        List<Result<Object, Throwable>> ends = new ArrayList<>();
        new Sequencer(s -> s.complete(Result.success(1)))
                .then((v, s) -> s.complete(Result.success((Integer) v.get() + 1)))
                .then((v, s) -> { seen.add(v.get()); s.complete(Result.success("done")); })
                .proceed(ends::add, Result.empty());
        assertEquals(Arrays.asList(2), seen);
        assertEquals("done", ends.get(0).value.get());

        Sequencer failing = new Sequencer(s -> s.complete(Result.failure(new IllegalStateException("x"))))
                .then((v, s) -> seen.add("ran"));
        failing.proceed(ends::add, Result.empty());
        assertEquals(Arrays.asList(2), seen);
        assertEquals("x", ends.get(1).error.get().getMessage());
        assertTrue(failing.steps.isEmpty());
    }
}
