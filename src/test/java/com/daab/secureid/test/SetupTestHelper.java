package com.daab.secureid.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.daab.secureid.server.SecureIdServer;

/** Account-setup tests: the server replacement on a free loopback port, and its tester endpoints. */
public final class SetupTestHelper {
    private SetupTestHelper() {
    }

    private static SecureIdServer server;

    /**
     * The server with the app's default key, started once and left running at the address of the run's setting
     * secureid.server (surefire sets it): the app reads that setting into static constants (AppConstants, the api
     * classes' URLs) the first time, so one address serves every test in the run.
     */
    public static synchronized SecureIdServer server() throws Exception {
        if (server == null) {
            int port = java.net.URI.create(System.getProperty("secureid.server")).getPort();
            server = new SecureIdServer(port, System.getenv("SECUREID_DEK"), SecureIdServer.defaultCatalogue(), "0");
            server.start();
        }
        return server;
    }

    /** The server goes away (the device can't reach it); the next server() starts a new one at the same address. */
    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** GET or POST (body not null) on a tester endpoint; the answer's text. */
    public static String local(SecureIdServer server, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/local/" + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
