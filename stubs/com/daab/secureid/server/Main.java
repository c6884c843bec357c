// Stands in for the app's own server (no server can be had): starts the replacement from one
// command. Settings (system properties): secureid.server.port (default 8765), secureid.defaultKey,
// secureid.server.catalogue, secureid.server.sslPort (0: a free port; empty: none), secureid.server.tlsStore,
// secureid.server.inviteCode, secureid.server.merchant. With an SSL port it needs the build's SECUREID_DKSP.
package com.daab.secureid.server;

public final class Main {
    public static void main(String[] args) throws Exception {
        SecureIdServer server = new SecureIdServer(Integer.getInteger("secureid.server.port", 8765),
                System.getProperty("secureid.defaultKey", ""), SecureIdServer.defaultCatalogue(),
                System.getProperty("secureid.server.sslPort", "0"));
        server.start();
        System.out.println("[secureid-server] point the app at it with -Dsecureid.server=" + server.baseUrl());
    }
}
