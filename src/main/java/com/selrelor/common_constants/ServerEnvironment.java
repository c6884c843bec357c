/*
 * Lists the server targets the app can point at, each with an SSL switch, a host, plain and SSL
 * ports and a certificate name. getUrl turns the selected constant into a scheme, host and
 * optional port, unless the secureid.server system property overrides it. The other accessors
 * return the stored fields unchanged.
 */
package com.selrelor.common_constants;

public enum ServerEnvironment {
    SECURE_ID_NO_SSL(false, "payments.example", "90", "543", "pay2ugrit"),
    SECURE_ID(true, "payments.example", "90", "543", "pay2ugrit"),
    SECUREID_TEST_SERVER(false, "192.168.4.155", "90", "443", "pay2ugrit"),
    SECURE_ID_JAVA_TEST_SERVER(true, "beta.app-server.example", "8080", "443", "beta_secureidapp_com"),
    SECURE_ID_LOCAL(false, "192.168.4.126", "", "", "secureidapp_com"),
    SECURE_ID_JAVA_PORTING_NO_SSL(false, "app-server.example", "80", "543", "secureidapp_com"),
    SECURE_ID_JAVA_PORTING_SSL(true, "app-server.example", "8080", "443", "secureidapp_com"),
    SECURE_ID_FAYAZ_ASHISH(false, "192.168.1.1", "80", "443", "secureidapp_com"),
    SECURE_ID_VAMSHI(false, "192.168.4.116", "80", "443", "secureidapp_com");


    private ServerEnvironment(boolean sslEnabled, String baseDomain, String port, String sslPort, String sslCertName) {
        this.sslEnabled = sslEnabled;
        this.baseDomain = baseDomain;
        this.port = port;
        this.sslPort = sslPort;
        this.sslCertName = sslCertName;
    }

    public final String getUrl() {
        // The setting secureid.server (e.g. http://127.0.0.1:8765) replaces the address; unset, the enum's own stands.
        if (System.getProperty("secureid.server") != null) return System.getProperty("secureid.server");
        StringBuilder url = new StringBuilder();
        if (sslEnabled)
            url.append("https");
        else
            url.append("http");
        url.append("://");
        url.append(baseDomain);

        if (!port.equalsIgnoreCase("80") && !sslEnabled) {
            url.append(":").append(port);
        } else if (!sslPort.equalsIgnoreCase("443") && sslEnabled) {
            url.append(":").append(sslPort);
        }
        return url.toString();

    }

    public final String getSslCertName() {
        return sslCertName;
    }

    public final boolean isSslEnabled() {
        return sslEnabled;
    }

    public final String getBaseDomain() {
        return baseDomain;
    }

    private final boolean sslEnabled;
    private final String baseDomain;
    private final String port;
    private final String sslPort;
    private final String sslCertName;
}
