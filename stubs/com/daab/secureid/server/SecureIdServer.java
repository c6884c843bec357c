// Stands in for the app's own server (no server can be had): the JDK HTTP server on loopback,
// routing the app's paths (ApiUrls, per-merchant bases, fixed hosts) to the endpoint classes.
package com.daab.secureid.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SecureIdServer {
    static final String VERSION_PATH = "/sid-server-1.1/";
    final Store store = new Store();
    final Crypto crypto;
    final CertificateAuthority ca = new CertificateAuthority();
    final Map<String, X509Certificate> certificates = new ConcurrentHashMap<>();
    RequestApi requestApi;
    private final Map<String, Endpoint> plain = new LinkedHashMap<>();
    private final Map<String, Endpoint> keyed = new LinkedHashMap<>();
    private final Map<String, Endpoint> local = new LinkedHashMap<>();
    private final HttpServer http;
    private final String sslPort;

    /**
     * @param port        0 picks a free port
     * @param defaultKey  the key the app's CryptoUtils2/TextCipher use without a key argument
     * @param catalogue   the curated-apps data file
     * @param sslPort     SSL_PORT given to the app for merchants ("" keeps the app on the plain port)
     */
    public SecureIdServer(int port, String defaultKey, Path catalogue, String sslPort) throws Exception {
        this.crypto = new Crypto(defaultKey);
        this.sslPort = sslPort == null ? "" : sslPort;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new MemberApi(this).register(plain, keyed);
        new DeviceApi(this).register(plain, keyed);
        requestApi = new RequestApi(this);
        requestApi.register(plain, keyed);
        new CatalogueApi(this, catalogue).register(plain);
        new TesterApi(this).register(local);
        Store.Merchant first = store.addMerchant(System.getProperty("secureid.server.merchant", "Local Merchant"),
                System.getProperty("secureid.server.inviteCode", "100" + Crypto.randomDigits(5)));
        first.testUrl = baseUrl() + "/test/" + first.id;
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** The curated-apps data file: the setting secureid.server.catalogue, else stubs/… from the worktree root or app/. */
    public static Path defaultCatalogue() {
        String set = System.getProperty("secureid.server.catalogue");
        if (set != null) return Paths.get(set);
        Path p = Paths.get("stubs/com/daab/secureid/server/curated-apps.json");
        return Files.exists(p) ? p : Paths.get("..").resolve(p);
    }

    public void start() {
        http.start();
        System.out.println("[secureid-server] listening on " + baseUrl() + " ; first merchant invitation code " + store.firstMerchant().inviteCode);
    }

    public void stop() {
        http.stop(0);
    }

    /** The value for the app's setting secureid.server, e.g. http://127.0.0.1:8765 */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** What the app stores for a merchant (OtpAuthRequester, InviteCodeApi, SocialLoginBase read these). */
    Map<String, Object> merchantDetails(Store.Merchant m, Store.Member member) {
        // "localhost": the app names the trust store it opens for a merchant after the base's host (raw/localhost.bks).
        return Http.map("SERVER_BASE_URL", "http://localhost", "SERVER_PORT_HTTP", String.valueOf(http.getAddress().getPort()),
                "SSL_PORT", sslPort, "APPEND_URL", VERSION_PATH, "merchant_id", m.id, "merchant_name", m.name,
                "merchant_image", m.image, "merchant_tag", m.tag, "test_url", m.testUrl,
                "is_device_imei_required", "false", "is_device_location_required", "false",
                "user_id", member.userId, "id_user", member.userId, "id_activation", member.idActivation,
                "activation_token", member.activationToken, "user_type", member.userType == null ? "USER_SIGNUP" : member.userType);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Object reply;
            if (path.startsWith("/local/")) {
                Endpoint e = local.get(path.substring(7));
                reply = !Http.isLoopback(ex) ? new Endpoint.Failure(403, Http.map("message", "local only"))
                        : e == null ? notFound() : e.handle(new Call(ex, path));
            } else if (path.equals("/fcm/send")) {
                // FCM's legacy send (the app sends to a browser's token): recorded for /local/fcm-sent
                Map<String, Object> message = Http.json(new Call(ex, path).rawBody);
                synchronized (store.fcmSent) { store.fcmSent.add(message); }
                boolean addressed = message.get("to") != null && !String.valueOf(message.get("to")).isEmpty();
                reply = Http.map("multicast_id", store.nextId(), "success", addressed ? 1 : 0, "failure", addressed ? 0 : 1);
            } else if (path.equals("/assets/mac-companion/mac-companion-versions.json")) {
                reply = Http.map("latest_mac_companion_app", Http.map("version", "1.0", "download_app_link", baseUrl() + "/downloads/maclock/companion.dmg"));
            } else if (path.startsWith("/esign/documents/")) {
                // An e-sign document the web page offers for download: a small PDF naming the document.
                String name = path.substring("/esign/documents/".length());
                byte[] pdf = ("%PDF-1.4\n% e-sign document " + name + "\n%%EOF\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/pdf");
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
                ex.sendResponseHeaders(200, pdf.length);
                ex.getResponseBody().write(pdf);
                return;
            } else {
                reply = api(ex, path);
            }
            if (reply instanceof Endpoint.Failure) Http.send(ex, ((Endpoint.Failure) reply).code, ((Endpoint.Failure) reply).body);
            else Http.send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            Http.send(ex, 500, Http.map("status", "FAILURE", "message", String.valueOf(e.getMessage())));
        } finally {
            ex.close();
        }
    }

    /** Paths under any "/<server-version>/" prefix (sid-server-1.1, app-server-1.1, server-1.1, api/1.0/json). */
    private Object api(HttpExchange ex, String path) throws Exception {
        for (String name : keyed.keySet()) if (path.endsWith("/" + name)) {
            Call c = new Call(ex, path);
            String error = c.readWithSharedKey(store);
            if (error != null) return new Endpoint.Failure(400, Http.map("status", "FAILURE", "message", error));
            return keyed.get(name).handle(c);
        }
        String best = null;
        for (String name : plain.keySet()) if (path.endsWith("/" + name) && (best == null || name.length() > best.length())) best = name;
        if (best == null) return notFound();
        Call c = new Call(ex, path);
        if (best.equals("members/clientCertificate")) return plain.get(best).handle(c);
        c.readWithDefaultKey(crypto);
        if (c.data == null) return new Endpoint.Failure(400, Http.map("status", "FAILURE", "message", "ERROR_ENCRYPTION"));
        return plain.get(best).handle(c);
    }

    private static Endpoint.Failure notFound() {
        return new Endpoint.Failure(404, Http.map("status", "FAILURE", "message", "not found"));
    }
}
