/*
 * Runs the app's server rules against a local SecureIdServer that is started once for the class.
 * The "secureid.server" property is pointed at it, and the tests expect AppConstants.SERVER_CONF
 * to resolve there. Request bodies are JSON that is encrypted and wrapped under "request_data".
 * Replies are read as JSON, and their encrypted parts are decrypted with the matching key. Each
 * test first registers and verifies its own mobile number. It then checks one rule: the merchant
 * base URL, calls keyed by ECDH, or approvals that require the device's signature. The property's
 * earlier value is put back after the class.
 */
package com.daab.secureid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.selrelor.common_constants.AppConstants;

/** The server rules the app's setup and approval jobs rest on, reached through the app's setting. */
public class SecureIdServerTest {
    private static final String KEY = "test-default-key";
    private static SecureIdServer server;

    /** The run's own setting (surefire's), given back for the Robolectric tests. */
    private static String runSetting;

    @BeforeClass
    public static void start() throws Exception {
        // Constructed with port 0, the default catalogue and an empty last argument.
        server = new SecureIdServer(0, KEY, SecureIdServer.defaultCatalogue(), "");
        server.start();
        // The run's own value is saved before it is overwritten, so stop() can restore it.
        runSetting = System.getProperty("secureid.server");
        System.setProperty("secureid.server", server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        System.setProperty("secureid.server", runSetting);
        server.stop();
    }

    /**
     * Joins the configured server URL, "/", SID_VERSION and path with no further separator.
     */
    private static String api(String path) {
        return AppConstants.SERVER_CONF.getUrl() + "/" + AppConstants.SID_VERSION + path;
    }

    /**
     * Trailing arguments are header name/value pairs, and an unpaired last name is skipped. A null
     * body sends a GET with no request body.
     */
    private static Map<String, Object> post(String url, Object body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(body == null ? "GET" : "POST");
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(Http.text(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Error statuses (400 and above) are read from the error stream, so failure replies still
        // parse as JSON.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return Http.json(b.toString(StandardCharsets.UTF_8));
    }

    /**
     * Serializes plain to JSON text, encrypts it with key, and puts the result under
     * "request_data".
     */
    private static Map<String, Object> sealed(Object plain, String key) {
        return Http.map("request_data", Crypto.encrypt(Http.text(plain), key));
    }

    /**
     * Only works for replies whose "content" is sealed with the default KEY.
     */
    private static Map<String, Object> content(Map<String, Object> reply) {
        return Http.json(Crypto.decrypt((String) reply.get("content"), KEY));
    }

    /**
     * Registers, then checks that the wrong code "x" fails. It reads the code the server issued
     * from /local/otp and verifies with it plus the activation token. The decrypted content of
     * that successful reply is returned.
     */
    private static Map<String, Object> registerAndVerify(String mobile) throws Exception {
        Map<String, Object> setup = content(post(api("members/secureRegister"), sealed(Http.map("mobileno", mobile, "email", ""), KEY)));
        String verifyUrl = String.format("%s?id_activation=%1s", api("members/secureVerify"), setup.get("id_activation"));
        Map<String, Object> wrong = post(verifyUrl, sealed(Http.map("secure_code", "x", "user_id", setup.get("user_id")), KEY));
        assertEquals("FAILURE", wrong.get("status"));
        String otp = (String) post(server.baseUrl() + "/local/otp?user=" + mobile, null).get("otp");
        Map<String, Object> right = post(verifyUrl, sealed(Http.map("secure_code", otp, "user_id", setup.get("user_id"),
                "activation_token", setup.get("activation_token")), KEY));
        assertEquals("SUCCESS", right.get("status"));
        return content(right);
    }

    @Test
    public void oneTimeCodeIsCheckedAndTheMerchantBasePointsBack() throws Exception {
        // Each test uses its own number, since one server serves the whole class.
        Map<String, Object> merchant = registerAndVerify("5550101");
        assertEquals(server.baseUrl().replace("127.0.0.1", "localhost") + SecureIdServer.VERSION_PATH,
                merchant.get("SERVER_BASE_URL") + ":" + merchant.get("SERVER_PORT_HTTP") + merchant.get("APPEND_URL"));
    }

    @Test
    public void keyedCallsNeedTheEcdhKeyAndTheTrialIsRefused() throws Exception {
        Map<String, Object> merchant = registerAndVerify("5550102");
        Map<String, Object> device = content(post(api("mdm/register"), sealed(Http.map("mobileno", "5550102", "fcm", "t"), KEY)));
        // The "id" header is "<user_id>-<devid>", e.g. "12-7".
        String id = merchant.get("user_id") + "-" + device.get("devid");
        Map<String, Object> key = content(post(api("shared-key/mobile/server/public-key"), sealed(Http.map("id", id, "request_no", ""), KEY), "id", id));
        // The test makes its own EC key pair. Its private key and the server's public key give the
        // shared secret that seals the keyed calls.
        KeyPair mobile = Crypto.newEcKeyPair();
        String shared = Crypto.sharedSecret(mobile.getPrivate(), (String) key.get("server_public_key"));
        assertNotNull(shared);
        String trialUrl = server.baseUrl() + SecureIdServer.VERSION_PATH + AppConstants.ApiUrls.URL_MEMBER_TRIAL_VALIDATE;
        // Sealed with a key other than the shared secret, the request is refused with a plain
        // "message" field.
        Map<String, Object> wrongKey = post(trialUrl, sealed(Http.map("id_user", merchant.get("user_id")), "not-the-key"),
                "id", id, "mobilePublicKey", Crypto.publicKeyText(mobile));
        assertEquals("ERROR_INVALID_CLIENT_KEY", wrongKey.get("message"));
        // Sealed with the shared secret, the request gets a reply whose response_data decrypts
        // with that secret, and its status is FAILURE.
        Map<String, Object> trial = post(trialUrl, sealed(Http.map("id_user", merchant.get("user_id")), shared),
                "id", id, "mobilePublicKey", Crypto.publicKeyText(mobile));
        assertEquals("FAILURE", Http.json(Crypto.decrypt((String) trial.get("response_data"), shared)).get("status"));
    }

    @Test
    public void anApprovalWithoutTheDevicesSignatureIsRefused() throws Exception {
        Map<String, Object> merchant = registerAndVerify("5550103");
        Map<String, Object> device = content(post(api("mdm/register"), sealed(Http.map("mobileno", "5550103", "fcm", "t"), KEY)));
        // Creates a pending login request for this user on the server and returns its number.
        String no = String.valueOf(post(server.baseUrl() + "/local/requests", Http.map("user", "5550103", "type", "login")).get("request_no"));
        // request_data here is unencrypted JSON text. The signature header holds a fixed value
        // that was not made with the device's key.
        Map<String, Object> answer = post(api("requests/acceptAuthRequest"), Http.map("request_data", Http.text(Http.map("request_no", no,
                "status", "ACCEPTED"))), "id", merchant.get("user_id") + "-" + device.get("devid"), "digital.signature", "c2lnbmVk");
        assertEquals("Invalid signature", answer.get("message"));
        // After the refusal the request must still be PENDING, so the refused approval leaves it
        // unchanged.
        assertEquals("PENDING", post(server.baseUrl() + "/local/requests?request_no=" + no, null).get("state"));
    }
}
