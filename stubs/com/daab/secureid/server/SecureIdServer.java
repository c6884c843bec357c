// Stands in for the app's own server (no server can be had): the JDK HTTP server on loopback,
// routing the app's paths (ApiUrls, per-merchant bases, fixed hosts) to the endpoint classes. With an
// SSL port it serves TLS there (a certificate of its CA; client certificates of that CA taken when sent),
// gives merchants an https base, and its main port takes TLS (the build's server-tls.p12) as well as plain HTTP.
package com.daab.secureid.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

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
    /** The SSL port (null without one), the TLS listener behind the main port, and the main port in front of both. */
    private HttpsServer https;
    private HttpsServer pinned;
    private ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /**
     * @param port        0 picks a free port
     * @param defaultKey  the key the app's CryptoUtils2/TextCipher use without a key argument
     * @param catalogue   the curated-apps data file
     * @param sslPort     the SSL port served over TLS and given to the app as SSL_PORT ("0" picks a free one;
     *                    "" gives none and keeps the app on the plain port)
     */
    public SecureIdServer(int port, String defaultKey, Path catalogue, String sslPort) throws Exception {
        this.crypto = new Crypto(defaultKey);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        boolean ssl = sslPort != null && !sslPort.isEmpty();
        http = HttpServer.create(new InetSocketAddress(loopback, ssl ? 0 : port), 0);
        if (ssl) {
            front = new ServerSocket(port, 50, loopback);
            // the SSL port: a loopback certificate of the server's CA, client certificates of that CA taken when sent
            char[] password = Crypto.randomToken().toCharArray();
            https = tlsServer(new InetSocketAddress(loopback, Integer.parseInt(sslPort)), ca.serverKeyStore(password), password, true);
            // TLS on the main port: the build's server key (server-tls.p12, the build's SECUREID_DKSP), which the app pins
            if (System.getenv("SECUREID_DKSP") == null)
                throw new IllegalStateException("an SSL port needs the build's SECUREID_DKSP (or secureid.server.sslPort empty)");
            password = System.getenv("SECUREID_DKSP").toCharArray();
            KeyStore key = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(defaultTlsStore())) {
                key.load(in, password);
            }
            pinned = tlsServer(new InetSocketAddress(loopback, 0), key, password, false);
        }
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
        http.setExecutor(pool);
        for (HttpServer tls : new HttpServer[] {https, pinned}) if (tls != null) {
            tls.createContext("/", this::dispatch);
            tls.setExecutor(pool);
        }
    }

    private HttpsServer tlsServer(InetSocketAddress address, KeyStore key, char[] password, boolean clientCertificates) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("ca", ca.caCertificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setWantClientAuth(clientCertificates);
                params.setSSLParameters(p);
            }
        });
        return server;
    }

    /** The TLS key store the build makes: the setting secureid.server.tlsStore, else app/target/server-tls.p12 from the worktree root or app/. */
    static Path defaultTlsStore() {
        String set = System.getProperty("secureid.server.tlsStore");
        if (set != null) return Paths.get(set);
        Path p = Paths.get("target/server-tls.p12");
        return Files.exists(p) ? p : Paths.get("app").resolve(p);
    }

    /** The main port: a connection opening with a TLS handshake (0x16) goes to the TLS listener, any other to the plain one. */
    private void acceptFront() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket in = client) {
            int first = in.getInputStream().read();
            if (first < 0) return;
            int to = (first == 0x16 ? pinned.getAddress() : http.getAddress()).getPort();
            try (Socket out = new Socket(InetAddress.getLoopbackAddress(), to)) {
                out.getOutputStream().write(first);
                pool.execute(() -> pipe(out, in));
                pipe(in, out);
            }
        } catch (IOException ignored) {
            // the app or the listener closed the connection
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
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
        if (https != null) {
            https.start();
            pinned.start();
            pool.execute(this::acceptFront);
        }
        System.out.println("[secureid-server] listening on " + baseUrl() + " ; first merchant invitation code " + store.firstMerchant().inviteCode);
    }

    public void stop() {
        http.stop(0);
        if (https != null) {
            https.stop(0);
            pinned.stop(0);
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** The value for the app's setting secureid.server, e.g. http://127.0.0.1:8765 */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    private int port() {
        return front != null ? front.getLocalPort() : http.getAddress().getPort();
    }

    /** What the app stores for a merchant (OtpAuthRequester, InviteCodeApi, SocialLoginBase read these). */
    Map<String, Object> merchantDetails(Store.Merchant m, Store.Member member) {
        // "localhost": the app names the trust store it opens for a merchant after the base's host (raw/localhost.bks).
        return Http.map("SERVER_BASE_URL", https != null ? "https://localhost" : "http://localhost", "SERVER_PORT_HTTP", String.valueOf(port()),
                "SSL_PORT", https != null ? String.valueOf(https.getAddress().getPort()) : "", "APPEND_URL", VERSION_PATH, "merchant_id", m.id, "merchant_name", m.name,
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
