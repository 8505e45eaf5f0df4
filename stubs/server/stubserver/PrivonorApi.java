/*
 * Stand-in for the play-time SDK's backend (the offer-wall service behind io.privonor), which can't be
 * had: init, events, the catalog bundle, installed-app lists, usage and SDK metrics. The SDK only
 * speaks HTTPS to it, so besides the routes on the stand-in server this part listens for HTTPS on a
 * free local port with a certificate it makes itself, and names that address in the setting
 * privonor.server. The machine then trusts that certificate, as a device trusts the real backend's.
 * An app id is bound to the first SDK hash it initialises with; another hash is refused (403), as the
 * backend refuses a mismatched app id and SDK hash. Every answer is computed from the request and the
 * state kept here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

public class PrivonorApi implements StubServer.Part {
    /** The setting the SDK reads its backend's address from. */
    public static final String SETTING = "privonor.server";
    static final String BASE = "/privonor/";
    static final int BUNDLE_VERSION = 1;

    private final Map<String, StubServer.Route> routes = new HashMap<>();
    /** App id -> the SDK hash it was first initialised with. */
    private final Map<String, String> apps = new HashMap<>();
    /** App id + external user id -> the SDK's user id. */
    private final Map<String, String> users = new HashMap<>();
    /** Every event received, in order (name, user id, channel, ...). */
    public final List<Map<String, Object>> events = new ArrayList<>();
    /** The SDK version headers (Privonor-SDKVersion, Privonor-SDKSemVersion) of the last init received. */
    public static volatile List<String> initVersion;
    /** Usage intervals received, by user id. */
    public final Map<String, List<Object>> usage = new HashMap<>();
    private byte[] bundle;
    private StubServer server;
    private static HttpsServer https;

    @Override
    public void register(StubServer server) {
        this.server = server;
        on(server, BASE + "v1/init", this::init);
        on(server, BASE + "v1/events", call -> {
            Map<String, Object> event = call.json();
            if (!knownApp(call)) {
                return StubServer.Reply.status(403, "{\"error\":\"SDKHash is incorrect\"}");
            }
            synchronized (events) {
                events.add(event);
            }
            return map("Received", events.size());
        });
        on(server, BASE + "v1/apps", call -> knownApp(call) ? map("Apps", call.json().get("Apps")) : StubServer.Reply.status(403, "{\"error\":\"SDKHash is incorrect\"}"));
        on(server, BASE + "v1/sdk-metrics", call -> map("Received", ((List<?>) call.json().get("Requests")).size()));
        on(server, BASE + "ow/bundle.zip", call -> bundle());
        onPrefix(server, BASE + "v1/user/", call -> {
            String userId = call.path().substring((BASE + "v1/user/").length()).split("/")[0];
            List<Object> list = usage.computeIfAbsent(userId, k -> new ArrayList<>());
            Object sent = call.json().get("UserAppUsages");
            if (sent instanceof List) {
                list.addAll((List<?>) sent);
            }
            return map("UserAppUsages", new ArrayList<>(), "Stored", list.size());
        });
        startHttps();
    }

    /**
     * Binds the app to its SDK hash on its first init and makes a user for each external user id;
     * another hash for a known app is refused.
     */
    private synchronized Object init(StubServer.Call call) throws Exception {
        Map<String, Object> body = call.json();
        initVersion = List.of(String.valueOf(call.header("Privonor-SDKVersion")), String.valueOf(call.header("Privonor-SDKSemVersion")));
        String appId = (String) body.get("AppID");
        String sdkHash = (String) body.get("SDKHash");
        if (appId == null || sdkHash == null || sdkHash.isEmpty()) {
            return StubServer.Reply.status(400, "{\"error\":\"AppID and SDKHash are required\"}");
        }
        String bound = apps.putIfAbsent(appId, sdkHash);
        if (bound != null && !bound.equals(sdkHash)) {
            return StubServer.Reply.status(403, "{\"error\":\"SDKHash is incorrect\"}");
        }
        String external = String.valueOf(body.get("ExternalUserID"));
        String userId = users.computeIfAbsent(appId + "/" + external, k -> UUID.randomUUID().toString());
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("Currency", "points");
        config.put("EnableEngageNotification", false);
        Map<String, Object> bundleInfo = new LinkedHashMap<>();
        bundleInfo.put("Version", BUNDLE_VERSION);
        bundleInfo.put("Url", System.getProperty(SETTING) + "ow/bundle.zip");
        bundleInfo.put("Checksum", hex(sha256(bundle())));
        return map("UserID", userId, "Config", config, "Bundle", bundleInfo);
    }

    private synchronized boolean knownApp(StubServer.Call call) {
        String hash = call.header("Privonor-SDKHash");
        String appId = call.header("Privonor-AppID");
        return hash != null && hash.equals(apps.get(appId));
    }

    /** The catalog bundle: a zip with the catalog page. */
    private synchronized byte[] bundle() throws IOException {
        if (bundle == null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
                zip.putNextEntry(new ZipEntry("index.html"));
                zip.write(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Catalog</title></head>"
                        + "<body><main id=\"catalog\" data-version=\"" + BUNDLE_VERSION + "\"></main></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            bundle = buffer.toByteArray();
        }
        return bundle;
    }

    private void on(StubServer server, String path, StubServer.Route route) {
        server.on(path, route);
        routes.put(path, route);
    }

    private void onPrefix(StubServer server, String prefix, StubServer.Route route) {
        server.onPrefix(prefix, route);
        routes.put(prefix + "*", route);
    }

    /**
     * Serves the same routes over HTTPS and points the setting at it.
     */
    private synchronized void startHttps() {
        if (https != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X509Certificate certificate = certificate(pair);
            KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
            keys.load(null, null);
            keys.setKeyEntry("stub", pair.getPrivate(), new char[0], new X509Certificate[] {certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, new char[0]);
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", certificate);
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            https.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server-privonor");
                t.setDaemon(true);
                return t;
            }));
            https.createContext("/", this::serve);
            https.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            System.setProperty(SETTING, "https://127.0.0.1:" + https.getAddress().getPort() + BASE);
        } catch (Exception e) {
            throw new IllegalStateException("the play-time backend stand-in did not start", e);
        }
    }

    private static X509Certificate certificate(KeyPair pair) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        generator.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86_400_000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 365 * 86_400_000L));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        generator.addExtension(X509Extensions.SubjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        return generator.generate(pair.getPrivate());
    }

    private void serve(HttpExchange exchange) throws IOException {
        StubServer.Reply reply;
        try {
            StubServer.Call call = new StubServer.Call(server, exchange);
            StubServer.Route route = routes.get(call.path());
            for (Map.Entry<String, StubServer.Route> e : routes.entrySet()) {
                String key = e.getKey();
                if (route == null && key.endsWith("*") && call.path().startsWith(key.substring(0, key.length() - 1))) {
                    route = e.getValue();
                }
            }
            Object answer = route == null ? null : route.answer(call);
            reply = answer == null ? StubServer.Reply.status(404, "no such endpoint: " + call.path())
                    : answer instanceof StubServer.Reply ? (StubServer.Reply) answer
                    : answer instanceof byte[] ? new StubServer.Reply(200, "application/zip", (byte[]) answer)
                    : StubServer.Reply.json(answer);
        } catch (Exception e) {
            reply = StubServer.Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static byte[] sha256(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
